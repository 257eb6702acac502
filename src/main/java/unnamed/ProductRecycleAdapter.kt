/*
 * Shows a fixed list of ProductInfo rows and reports a buy tap to the OnBuyClickListener with the
 * row's position. Each bind fills the credits through the product_credits string, shows the price
 * texts as given and strikes through the previous price. It shows the discount and most-chosen
 * labels only when their flags are set.
 */
package unnamed

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalmetro.call.R
import com.jalmetro.call.entity.ProductInfo

/**
 * The buy-credits products: a row each with its credits, prices, discount and buy button.
 */
class ProductRecycleAdapter(
    private val context: Context,
    private val data: List<ProductInfo>,
    private val listener: OnBuyClickListener
) : RecyclerView.Adapter<ProductRecycleAdapter.ProductViewHolder>() {

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val credits: TextView = view.findViewById(R.id.product_credits)
        val price: TextView = view.findViewById(R.id.product_price)
        val prePrice: TextView = view.findViewById(R.id.product_pre_price)
        val discount: TextView = view.findViewById(R.id.product_discount)
        val mostChoose: TextView = view.findViewById(R.id.product_most_choose)
        val buy: TextView = view.findViewById(R.id.product_buy)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
        ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = data[position]
        holder.credits.text = context.getString(R.string.product_credits, product.credits)
        holder.price.text = product.price
        holder.prePrice.text = product.prePrice
        // The strike flag is ORed into the existing paint flags, so a recycled holder keeps it and
        // its other flags on every bind.
        holder.prePrice.paintFlags = holder.prePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.discount.text = product.discount
        // GONE rather than INVISIBLE, so a hidden label takes no space in the row.
        holder.discount.visibility = if (product.discount_status) View.VISIBLE else View.GONE
        holder.mostChoose.visibility = if (product.most_choose) View.VISIBLE else View.GONE
        // The position is read when the click happens rather than captured at bind time, so a
        // moved or rebound holder reports its current row.
        holder.buy.setOnClickListener { listener.onBuyClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = data.size
}
