package discover.ui

import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

class DiscoverProvider(discoverFragment: DiscoverFragment, kase:Int) : () -> Any {
    private val fragment= discoverFragment
    private val case=kase
    override fun invoke(): Any {
        // Every case other than 0 and 1 falls through to e().
        return when(case){
            0->{

                fragment.l0().k()
            }
            1 ->{

                fragment.l0().f()
            }

            else ->{ fragment.l0().e()
            }

        }

    }
}
