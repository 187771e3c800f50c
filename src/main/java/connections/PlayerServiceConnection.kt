/*
 * ServiceConnection whose callbacks have empty bodies.
 */
package connections

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Connection a service uses to bind to itself, which keeps it alive while bound; kind 2 is
 * PlayerOneService. The service returns no binder, so there is nothing to keep on connect.
 */
class PlayerServiceConnection(val owner: Any, val kind: Int) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}

    /**
     * A disconnect, such as the service's process dying, needs no cleanup because nothing was
     * stored on connect.
     */
    override fun onServiceDisconnected(name: ComponentName?) {}
}
