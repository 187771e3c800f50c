/*
 * Failure listener that still saves the user profile when an earlier task fails. It builds a User
 * from the captured fields, uses the current time as the creation time, and writes it to the
 * captured database reference. Completion of that write is reported to the activity through an
 * ActivityCompleteListener with code 17, which differs from the 18 and 19 used by UserSyncAction.
 */
package app.main.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

import completion.ActivityCompleteListener;

import me.obratix.obratix.models.User;
import me.obratix.obratix.ui.main.MainActivity;

public final class UserSyncFailureListener implements OnFailureListener {
    public final MainActivity activity;
    public final String uid;
    public final String name;
    public final String email;
    public final String photoUrl;
    public final String authProvider;
    public final String locale;
    public final DatabaseReference userRepository;

    public UserSyncFailureListener(MainActivity activity, String uid, String name, String email, String photoUrl, String authProvider, String locale, DatabaseReference userRepository) {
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
    public final void onFailure(Exception e) {
        String msg = e.getMessage();
        int flagVar = MainActivity.DEFAULT_FLAG;
        // No existing record is read here, so setValue replaces any stored created_time with the
        // current time.
        long now = System.currentTimeMillis();
        String localUid = uid;
        String localName = name;
        String localEmail = email;
        String localPhotoUrl = photoUrl;
        String localAuthProvider = authProvider;
        String localLocale = locale;
        User userObj = new User(localUid, localName, localEmail, now, localPhotoUrl, localAuthProvider, localLocale);
        DatabaseReference saveResult = userRepository;
        Task saveTask = saveResult.setValue(userObj);
        ActivityCompleteListener fnWrapper = new ActivityCompleteListener(activity, 17);
        saveTask.addOnCompleteListener(fnWrapper);
    }
}
