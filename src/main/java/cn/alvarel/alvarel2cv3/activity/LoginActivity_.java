/*
 * Registers the activity on its own OnViewChangedNotifier, which is current only while
 * super.onCreate runs. The setContentView that follows fires onViewChanged, which binds the three
 * views, wires the click and calls initViews. Every setContentView overload notifies, so replacing
 * the layout binds the fields again and reruns initViews, which prefills the user name again.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass AndroidAnnotations uses for LoginActivity. It binds the views, wires the login click
 * and calls initViews.
 */
public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The registration happens while this activity's notifier is current, before
        // super.onCreate, so that setContentView can reach this listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored; the override below still uses
        // onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_login);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is set so that the lookups in onViewChanged find the new
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. initViews uses userNameEdit, so it
        // has to run after these lookups.
        userNameEdit = (EditText) hasViews.findViewById(R.id.login_username);
        passwordEdit = (EditText) hasViews.findViewById(R.id.login_password);
        loginButton = (Button) hasViews.findViewById(R.id.login_button);
        // The login click is wired only when the button exists in the layout.
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onLoginClick();
                }
            });
        }
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context receives the result; any other context starts the screen
            // without a request code. No options bundle is passed on either path.
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
