// Stand-in for an HTTP client's header builder (internal): names and values in one flat list.
package http

class HeaderBuilder {
    val namesAndValues = ArrayList<String>()
}
