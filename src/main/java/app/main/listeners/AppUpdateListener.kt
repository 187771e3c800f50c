package app.main.listeners

import me.obratix.obratix.ui.main.MainActivity

class AppUpdateListener(
    private val mainActivity: MainActivity, private val which: Int,
) : (bc.a_2) -> Unit {
    override fun invoke(info: bc.a_2) {
        if (which == 0) {
            if (info.a == 3) {
                bc.d_2.b(
                    info,
                    mainActivity.authLauncher,
                    bc.k
                        .a()
                        .a())
            }
        } else {
            if (info.a == 2) {
                bc.k
                    .a()
                    .a()

                val pendingIntent = info.b
                if (pendingIntent != null) {
                    bc.d_2.b(
                        info,
                        mainActivity.authLauncher,
                        bc.k
                            .a()
                            .a())
                }
            }
        }
    }
}
