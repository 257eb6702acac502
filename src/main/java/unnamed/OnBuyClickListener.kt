/*
 * Callback from the product list's buy button, given the row's adapter position.
 */
package unnamed

interface OnBuyClickListener {
    fun onBuyClick(position: Int)
}
