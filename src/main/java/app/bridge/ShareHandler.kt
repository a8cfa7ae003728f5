/*
 * Opens the system share chooser using a title, text and URL read from the bridge message's JSON
 * payload.
 */
package app.bridge

import android.content.Intent
import androidx.activity.ComponentActivity
import app.handler.BridgeHandler
import app.message.BridgeMessage
import org.json.JSONObject

class ShareHandler(
    private val message: BridgeMessage,
    private val activity: ComponentActivity?
) : BridgeHandler {

    override fun handle(callback: (String) -> Unit) {
        share(callback)
    }

    private fun share(callback: (String) -> Unit) {
        // JSONObject and getString throw JSONException if the payload is not JSON or lacks title,
        // text or url.
        val obj = JSONObject(message.payload())
        val title = obj.getString("title")
        val text = obj.getString("text")
        val url = obj.getString("url")
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            // Text and URL are joined by one space, so text "Hi" and url "x" give "Hi x".
            putExtra(Intent.EXTRA_TEXT, "$text $url")
        }
        // With a null activity nothing is shown, and the callback is never invoked in either case.
        activity?.startActivity(
            Intent.createChooser(shareIntent, title)
        )
    }
}
