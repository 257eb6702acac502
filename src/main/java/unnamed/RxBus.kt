package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's message bus: a message sent to a token reaches every receiver registered for that
 * token and type. A message sent while a token has no receiver is kept and handed, once, to the
 * next receiver of that token, since some senders run before their receiver exists.
 */
class RxBus {

    private class Receiver(val owner: Any, val token: String, val type: Class<*>, val consumer: BindingConsumer<Any?>)

    private val receivers = CopyOnWriteArrayList<Receiver>()
    private val pending = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> register(owner: Any, token: String, type: Class<T>, consumer: BindingConsumer<in T>) {
        // A primitive class such as Boolean::class.java still receives the boxed value.
        val receiver = Receiver(owner, token, (type as Class<Any>).kotlin.javaObjectType, consumer as BindingConsumer<Any?>)
        receivers.add(receiver)
        val kept = synchronized(pending) { pending[token]?.takeIf { receiver.type.isInstance(it) }?.also { pending.remove(token) } }
        if (kept != null) {
            consumer.call(kept as T)
        }
    }

    fun send(message: Any, token: String) {
        val matching = receivers.filter { it.token == token && it.type.isInstance(message) }
        if (matching.isEmpty()) {
            synchronized(pending) { pending[token] = message }
        }
        matching.forEach { it.consumer.call(message) }
    }

    fun unregister(owner: Any) {
        receivers.removeAll { it.owner === owner }
    }

    companion object {
        private val default = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = default
    }
}
