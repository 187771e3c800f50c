// Stand-in for the Realtime Database client's view of one query (internal).
package query

class QueryView(val query: Any?)
