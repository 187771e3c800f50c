// Stand-in for a library's cached holder (internals that are not served) kept in the static
// app.util.AppUtils.cache, which nothing in the app reads: no members are called.
package media

class MediaSessionHolder
