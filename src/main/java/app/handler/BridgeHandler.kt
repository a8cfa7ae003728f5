package app.handler

/** Runs one action of the page's bridge; a reply, if the action has one, goes to [callback]. */
interface BridgeHandler {
    fun handle(callback: (String) -> Unit)
}
