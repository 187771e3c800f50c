/*
 * Callback that receives a database snapshot for a user and writes a User record, built from the
 * captured profile fields, to the captured reference. If the snapshot exists, its stored
 * created_time is kept, or the current time is used when that child is absent; otherwise the
 * current time becomes the creation time. Each write gets an ActivityCompleteListener on the
 * activity, with a code that tells the two paths apart. An exception while reading or writing
 * leads to one more write that uses the current time.
 */
package app.main.listeners;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import completion.ActivityCompleteListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.obratix.obratix.models.User;
import me.obratix.obratix.ui.main.MainActivity;

public final class UserSyncAction implements Function1 {
    public final MainActivity activity;
    public final String uid;
    public final String name;
    public final String email;
    public final String photoUrl;
    public final String authProvider;
    public final String locale;
    public final DatabaseReference userRepository;

    public UserSyncAction(MainActivity activity, String uid, String name, String email, String photoUrl, String authProvider, String locale, DatabaseReference userRepository) {
        this.activity = activity;
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.authProvider = authProvider;
        this.locale = locale;
        this.userRepository = userRepository;
    }

    @Override
    public final Object invoke(Object dataSnapshot) {
        ActivityCompleteListener completeListener;
        String localUid = uid;
        String localName = name;
        String localEmail = email;
        String localPhotoUrl = photoUrl;
        String localAuthProvider = authProvider;
        String localLocale = locale;
        DatabaseReference saveResult = userRepository;
        DataSnapshot snapshot = (DataSnapshot) dataSnapshot;
        try {
            if (snapshot.exists()) {
                long createdTime = (long) MainActivity.DEFAULT_FLAG;
                // Reading created_time keeps an existing user's creation time across profile
                // updates; for example, a stored 1000 is reused instead of the current time.
                Long longVal = snapshot.child("created_time").getValue(Long.class);
                long created = longVal != null ? longVal.longValue() : System.currentTimeMillis();
                User userObj = new User(localUid, localName, localEmail, created, localPhotoUrl, localAuthProvider, localLocale);
                Task saveTask = saveResult.setValue(userObj);
                // Code 18 marks the update of an existing record; code 19 below marks a new one.
                completeListener = new ActivityCompleteListener(activity, 18);
                saveTask.addOnCompleteListener(completeListener);
            } else {
                long createdTime2 = (long) MainActivity.DEFAULT_FLAG;
                long created = System.currentTimeMillis();
                User userObj = new User(localUid, localName, localEmail, created, localPhotoUrl, localAuthProvider, localLocale);
                Task saveTask = saveResult.setValue(userObj);
                completeListener = new ActivityCompleteListener(activity, 19);
                saveTask.addOnCompleteListener(completeListener);
            }
        } catch (Exception e) {
            // The fallback write has no completion listener, and an exception thrown by it leaves
            // this method.
            String msg = e.getMessage();
            int sentinel2 = MainActivity.DEFAULT_FLAG;
            Task defaultTask = saveResult.setValue(new User(localUid, localName, localEmail, System.currentTimeMillis(), localPhotoUrl, localAuthProvider, localLocale));
        }
        return Unit.INSTANCE;
    }
}
