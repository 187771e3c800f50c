// Stand-in for a pager's accessibility provider state (internal): the pager it moves.
package views

class ConnectionHolder(val viewPager: Any)
