// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a media session token).
package tokens

class SessionToken
