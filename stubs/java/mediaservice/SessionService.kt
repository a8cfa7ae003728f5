// Shortened names of media3's session service and session: hand on to androidx.media3.session.
package mediaservice

import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

class Session(val session: MediaSession) {
    /** A controller asking for a session. */
    class Controller(val info: MediaSession.ControllerInfo)
}

abstract class SessionService : MediaSessionService() {
    abstract fun onGetSession(controllerInfo: Session.Controller): Session?

    final override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        onGetSession(Session.Controller(controllerInfo))?.session
}
