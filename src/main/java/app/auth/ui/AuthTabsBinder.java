/*
 * Backs five loosely typed fields with one of several roles, chosen by the constructor and the
 * methods then called: linking a TabLayout to a ViewPager2 (attach, populateTabs), building an
 * AuthResult from a provider credential (buildResult), preparing a Custom Tabs launch
 * (createCustomTabsRequest), acting as a RequestSink for a unary GET call, and completing a login
 * activity round trip (createAuthIntent, deliverResponse). Each method casts the fields to the
 * types its role needs, so calling it on an instance set up for another role can throw
 * ClassCastException. As a sink, writePayload must store the serialized message before close sends
 * it.
 */
package app.auth.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.anim.AuthRequest;
import app.anim.AuthResponse;
import app.anim.AuthSession;
import app.anim.PkceVerifier;

import app.authstate.AuthStateListener;
import app.authstate.AuthStateStore;

import app.backgroundcompat.ActivityOptionsBackgroundCompat;

import app.browser.CustomTabsSession;

import app.coroutines.Preconditions;

import app.credential.AuthCredential;

import com.firebase.ui.auth.FirebaseUiException;
import com.google.android.material.tabs.TabLayoutMediator;

import app.dispatch.DataChangeTask;

import app.dispatch6.ChannelCall;
import app.dispatch6.RequestSink;
import app.dispatch6.StreamHeaders;

import app.handling.ExceptionHandler;

import app.integration.TaggedHolder;

import app.message.PayloadMessage;

import app.optionscompat.ActivityOptionsCompat;

import errors.ErrorReporter;

import app.rpc.CallOptions;
import app.rpc.FlowControlWindow;
import app.rpc.RequestHeaders;

import app.serialization.PayloadSerializer;

import app.tabs.TabPageChangeListener;
import app.tabs.TabViewPagerListener;

import app.transport.TransportHandler;

import com.google.android.material.tabs.TabLayout;
import com.spotify.sdk.android.auth.LoginActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public final class AuthTabsBinder implements RequestSink {
    /**
     * The TabLayout, the provider AuthCredential, the Custom Tabs Intent or the request headers,
     * depending on the role.
     */
    public Object tabLayout;
    /**
     * The ViewPager2, the error credential, the CustomTabsSession, the StreamHeaders or the
     * AuthSession, depending on the role.
     */
    public Object viewPager;
    /**
     * The mediator's attached flag, the instant-apps extra value, the new-user flag, or the sink's
     * closed flag reported by isClosed.
     */
    public boolean attached;
    /**
     * The pager adapter, the Twitter secret, an extra Bundle merged into the intent, the
     * ChannelCall, or the LoginActivity waiting for a result.
     */
    public Object adapter;
    /**
     * The tab configuration strategy, the provider token, the ActivityOptions, or the serialized
     * payload bytes.
     */
    public Object activityOptions;

     /**
      * Custom Tabs setup: a VIEW intent and a session, with instant apps enabled unless attached
      * is changed before the request is built.
      */
     public AuthTabsBinder() {
        tabLayout = new Intent("android.intent.action.VIEW");
        viewPager = new CustomTabsSession(9);
        attached = true;
    }

    /**
     * Tab mediator setup: attached starts false, so the first attach call does the wiring.
     */
    public AuthTabsBinder(TabLayout tabLayout, ViewPager2 viewPager, TabLayoutMediator.TabConfigurationStrategy tabViewFactory) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        activityOptions = tabViewFactory;
    }

    /**
     * With only the credential set, buildResult sees a null token, a null secret and newUser
     * false.
     */
    public AuthTabsBinder(AuthCredential authCredential) {
        tabLayout = authCredential;
    }

    public AuthTabsBinder(int kind) {}

    /**
     * Does nothing after a successful attach, and stores the pager's adapter in a field so
     * populateTabs can rebuild tabs from it. With no adapter it only logs, and attached stays
     * false so a later call can try again.
     */
    public void attach() {
        final TabLayout tabLayout = (TabLayout) this.tabLayout;
        ViewPager2 viewPager2 = (ViewPager2) viewPager;
        if (this.attached) {
            Log.e("TabLayoutMediator", "TabLayoutMediator is already attached");
            return;
        }
        RecyclerView.Adapter pagerAdapter = (RecyclerView.Adapter) (adapter = viewPager2.getAdapter());
        if (pagerAdapter != null) {
            this.attached = true;
            TabPageChangeListener pageChangeListener = new TabPageChangeListener(tabLayout);
            viewPager2.registerOnPageChangeCallback(pageChangeListener);
            TabViewPagerListener tabSelectedListener = new TabViewPagerListener(viewPager2, 1);
            // addOnTabSelectedListener skips a listener that is already registered.
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            DataChangeTask observer = new DataChangeTask(this, 3);
            pagerAdapter.registerAdapterDataObserver(observer);
            this.populateTabs();
            // Moves the indicator straight to the pager's current page once the tabs exist, so it
            // does not wait for the first scroll.
            tabLayout.setScrollPosition(viewPager2.getCurrentItem(), 0.0f, true, true);
        } else {
            Log.e("TabLayoutMediator", "TabLayoutMediator attached before ViewPager2 has an adapter");
        }
    }

    public AuthResult buildResult() {
        AuthCredential credential = (AuthCredential) tabLayout;
        com.google.firebase.auth.AuthCredential errorInfo = (com.google.firebase.auth.AuthCredential) viewPager;
        boolean newUser = attached;
        // Only an error credential with no provider credential gives an error result, carrying
        // CodedException code 5.
        if (errorInfo != null && credential == null) {
            CodedException exception = new CodedException(5);
            return new AuthResult(null, null, null, false, exception, errorInfo);
        }

        String providerId = credential.providerId;

        // Providers outside SOCIAL_PROVIDERS need a non-empty token. twitter.com also needs a
        // secret. Otherwise null is returned after logging.
        if (!AuthProvider.SOCIAL_PROVIDERS.contains(providerId) || !TextUtils.isEmpty((String) activityOptions)) {
            // Reached when the provider is outside SOCIAL_PROVIDERS or a token is present;
            // twitter.com must also have a secret.
            if (!providerId.equals("twitter.com") || !TextUtils.isEmpty((String) adapter)) {
                return new AuthResult(credential, (String) activityOptions, (String) adapter, newUser, null, errorInfo);
            }
            Log.e("IdpResponse", "Secret cannot be null when using the Twitter provider.");
            return null;
        }
        Log.e("IdpResponse", "Token cannot be null when using a non-email provider.");
        return null;
    }

    /**
     * Completes the Custom Tabs intent and returns it with the options bundle, which is null below
     * SDK 34 unless activityOptions was set beforehand.
     */
    public TaggedHolder createCustomTabsRequest() {
        Intent intent = (Intent) tabLayout;
        boolean hasSession = intent.hasExtra("android.support.customtabs.extra.SESSION");
        Bundle bundle = null;
        if (!hasSession) {
            Bundle sessionBundle = new Bundle();
            // Leaves the session extra present even without a session binder, and keeps any
            // session the caller already added.
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(sessionBundle);
        }

        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", attached);

        CustomTabsSession session = (CustomTabsSession) viewPager;
        session.getClass();
        Bundle sessionExtras = new Bundle();
        intent.putExtras(sessionExtras);

        // Merged after the instant-apps extra, so a matching key in this bundle replaces it; the
        // share-state extra is written afterwards and wins over the bundle.
        if (adapter != null) {
            intent.putExtras((Bundle) adapter);
        }

        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

        String languageTag = null;
        // Takes the first adjusted default locale as a language tag, such as "fr-FR"; an empty
        // list leaves the tag null and adds no header.
        LocaleList localeList = LocaleList.getAdjustedDefault();
        if (localeList.size() > 0) {
            languageTag = localeList.get(0).toLanguageTag();
        }

        if (!TextUtils.isEmpty(languageTag)) {
            Bundle headersBundle;
            if (intent.hasExtra("com.android.browser.headers")) {
                headersBundle = intent.getBundleExtra("com.android.browser.headers");
            } else {
                headersBundle = new Bundle();
            }

            // A caller-supplied Accept-Language header is kept.
            if (!headersBundle.containsKey("Accept-Language")) {
                headersBundle.putString("Accept-Language", languageTag);
                intent.putExtra("com.android.browser.headers", headersBundle);
            }
        }

        // Options are created lazily and shared with the SDK 36 block, so on SDK 36 both settings
        // end up on the same instance.
        if (Build.VERSION.SDK_INT >= 34) {
            if (activityOptions == null) {
                activityOptions = ActivityOptions.makeBasic();
            }
            ActivityOptionsCompat.configure((ActivityOptions) activityOptions);
        }

        if (Build.VERSION.SDK_INT >= 36) {
            if (activityOptions == null) {
                activityOptions = ActivityOptions.makeBasic();
            }

            // Background interaction stays allowed unless the intent asks to disable it.
            boolean flag = !intent.getBooleanExtra("androidx.browser.customtabs.extra.DISABLE_BACKGROUND_INTERACTION", false);
            ActivityOptionsBackgroundCompat.setBackgroundInteractionAllowed((ActivityOptions) activityOptions, flag);
        }

        if (activityOptions != null) {
            bundle = ((ActivityOptions) activityOptions).toBundle();
        }

        return new TaggedHolder(23, intent, bundle);
    }

    @Override 
    public void close() {
        attached = true;
        Preconditions.checkState("Lack of request message. GET request is only supported for unary requests", activityOptions != null);

        ChannelCall channelCall = (ChannelCall) adapter;
        ((TransportHandler) channelCall).callScope.writeHeaders((RequestHeaders) tabLayout, (byte[]) activityOptions);

        activityOptions = null;
        tabLayout = null;
    }

    /**
     * Builds the LoginActivity intent. A "token" request is rebuilt with a new PKCE verifier
     * unless a session exists and the store is not cleared.
     */
    public static Intent createAuthIntent(Activity context, AuthRequest authRequest) {
        AuthSession currentSession = AuthStateStore.findSession(context, new AuthStateListener());

        boolean requestingToken = "token".equals(authRequest.responseType);
        boolean hasSession = currentSession != null;
        boolean clearedFlag = AuthStateStore.isCleared(context);

        // The rebuilt request keeps the client ID, redirect URI, state and scopes, but uses an
        // empty extra map and the dialog flag false. An empty source becomes "android-sdk".
        if (requestingToken && !(hasSession && !clearedFlag)) {
            // Rebuilds the request with PKCE information.
            try {
                HashMap extraData = new HashMap();
                PkceVerifier verifier = PkceVerifier.generate();
                String client = authRequest.clientId;
                String redirect = authRequest.redirectUri;

                if (client == null) {
                    throw new IllegalArgumentException("Client ID can't be null");
                }  else if (redirect == null || redirect.length() == 0) {
                    throw new IllegalArgumentException("Redirect URI can't be null or empty");
                } else {
                    String state = authRequest.state;
                    String[] scopes = authRequest.scopes;
                    String source = authRequest.source;
                    boolean showDialog = false;
                    if (TextUtils.isEmpty(source)) {
                        authRequest = new AuthRequest(client, 2, redirect, state, scopes, false, extraData, "android-sdk", verifier);
                    } else {
                        authRequest = new AuthRequest(client, 2, redirect, state, scopes, showDialog, extraData, source, verifier);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("Failed to generate PKCE information: " + e.getMessage(), e);
            }
        }

        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", authRequest);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EXTRA_AUTH_REQUEST", bundle);
        // 67108864 equals Intent.FLAG_ACTIVITY_CLEAR_TOP.
        intent.addFlags(67108864);
        return intent;
    }

    /**
     * Stops the session, then returns the response to the waiting LoginActivity as RESULT_OK (-1)
     * and finishes it. Clearing the reference makes any later delivery only log a warning.
     */
    public void deliverResponse(AuthResponse authResponse) {
        AuthSession session = (AuthSession) this.viewPager;
        this.attached = false;
        if (session != null) {
            session.stop();
        }
        Activity activity = (LoginActivity) this.adapter;
        if (activity != null) {
            Intent intent = new Intent();
            Log.i("com.spotify.sdk.android.auth.LoginActivity", "Spotify auth completing. The response is in EXTRA with key 'response'");
            Bundle bundle2 = new Bundle();
            bundle2.putParcelable("response", authResponse);
            intent.putExtra("EXTRA_AUTH_RESPONSE", bundle2);
            activity.setResult(-1, intent);
            activity.finish();
            this.adapter = null;
        } else {
            Log.w("Spotify Auth Client", "Can't deliver the Spotify Auth response. The listener is null");
        }
    }

    @Override
    public RequestSink withOptions(CallOptions options) {
        // Call options are ignored; the same sink is returned.
        return this;
    }

    @Override 
    public boolean isClosed() {
        return this.attached;
    }

    @Override
    public void windowUpdate(int transitionState) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void writePayload(PayloadMessage bufferMessage) {
        StreamHeaders streamHeaders = (StreamHeaders) viewPager;
        Preconditions.checkState("writePayload should not be called multiple times", activityOptions == null);

        try {
            activityOptions = PayloadSerializer.serialize(bufferMessage);
        } catch (IOException exception) {
            ExceptionHandler.handle(exception);
            return;
        }

        // Both names refer to the same array. Each window gets every notification, and every size
        // is the serialized byte length: a 120-byte payload reports 120 as sent, wire and
        // uncompressed size.
        FlowControlWindow[] windowArray = streamHeaders.windows;
        FlowControlWindow[] windowsCopy = streamHeaders.windows;

        for (FlowControlWindow window : windowArray) {
            window.onMessage(0);
        }

        long payloadSize = ((byte[]) activityOptions).length;

        for (FlowControlWindow window : windowArray) {
            window.onMessageSent(payloadSize, payloadSize, 0);
        }

        long totalSize = ((byte[]) activityOptions).length;

        for (FlowControlWindow window : windowsCopy) {
            window.onWireSize(totalSize);
        }

        long finalSize = ((byte[]) activityOptions).length;

        for (FlowControlWindow window : windowsCopy) {
            window.onUncompressedSize(finalSize);
        }
    }

    /**
     * Rebuilds all tabs from the adapter, one per item in adapter order, each configured by the
     * strategy with its index. An absent adapter leaves the layout empty.
     */
    public void populateTabs() {
        TabLayout tabLayout = (TabLayout) this.tabLayout;
        tabLayout.removeAllTabs();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) this.adapter;
        if (adapter == null) {
            return;
        }
        int totalTabs = adapter.getItemCount();

        for (int index = 0; index < totalTabs; index++) {
            TabLayout.Tab tab = tabLayout.newTab();
            ((TabLayoutMediator.TabConfigurationStrategy) activityOptions).onConfigureTab(tab, index);

            int newPosition = tabLayout.getTabCount();
            // Stops at the first foreign tab, so the tabs added so far remain.
            if (tab.parent != tabLayout) {
                ErrorReporter.report("Tab belongs to a different TabLayout.");
                return;
            }

            // addTab puts the tab at newPosition and its view in the tab strip.
            // indicatorPosition becomes the new index of the tab it pointed at, or -1 if that tab
            // is not after the insertion point.
            // For mode 1 with gravity 0, tabs share the strip width equally; otherwise each wraps
            // its content.
            tabLayout.addTab(tab, newPosition, false);
        }
        // Selects the pager's current page, capped at the last tab. With 3 tabs and current item
        // 5, tab 2 is selected; nothing happens if it is already selected.
        if (totalTabs > 0) {
            int currentIndex = tabLayout.getTabCount();
            currentIndex--;
            int targetIndex = ((ViewPager2) viewPager).getCurrentItem();
            targetIndex = Math.min(targetIndex, currentIndex);
            if (targetIndex != tabLayout.getSelectedTabPosition()) {
                TabLayout.Tab targetTab = tabLayout.getTabAt(targetIndex);
                tabLayout.selectTab(targetTab, true);
            }
        }
    }
}
