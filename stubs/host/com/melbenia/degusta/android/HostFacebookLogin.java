package com.melbenia.degusta.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.robolectric.shadows.ShadowActivity;

import apistub.FacebookGraph;

/**
 * Stands in for Facebook's login page (or app), a sign-in service: the user signs in there as one of the Graph
 * stand-in's accounts (stubs/server/apistub/FacebookGraph, which the host starts once per JVM and points the SDK's
 * domain at) and the page answers the SDK's FacebookActivity request with that account's token, through the SDK's
 * own result path.
 */
public final class HostFacebookLogin {
    private static FacebookGraph graph;

    private HostFacebookLogin() {
    }

    /** The Graph stand-in, started once per JVM. */
    public static FacebookGraph graph() {
        if (graph == null) {
            try {
                graph = FacebookGraph.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return graph;
    }

    /** The user signs in as the account on Facebook's page, which the screen asked for. */
    public static void signIn(Activity screen, String account) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        LoginClient.Request request = asked.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken(graph().signIn(account), request.getApplicationId(), account,
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Intent answer = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }
}
