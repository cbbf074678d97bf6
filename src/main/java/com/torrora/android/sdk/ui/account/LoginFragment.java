/*
 * Builds the login screen: account and password login, an e-mail code path, guest login, register,
 * and third-party sign-in through Facebook, Google, Naver, Twitter and Line. In bindViews,
 * ChannelConfig flags and QuickGameSDKImpl.isForSevenSenses decide which rows and buttons are
 * visible. In onActivityCreated, the same flags decide which provider helpers are created. Every
 * user action and every provider callback is forwarded to the LoginListener, and the fragment
 * itself only gathers input. onCreateView must inflate rootView before onActivityCreated binds
 * views, handlers, the LoginForm and the providers.
 */
package com.torrora.android.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.model.ChannelConfig;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.thirdlogin.FacebookLogin;
import com.torrora.android.sdk.thirdlogin.GoogleLogin;
import com.torrora.android.sdk.thirdlogin.LineLogin;
import com.torrora.android.sdk.thirdlogin.NaverLogin;
import com.torrora.android.sdk.thirdlogin.ThirdLoginCallback;
import com.torrora.android.sdk.thirdlogin.TwitterManager;
import com.torrora.android.sdk.input.LoginForm;

public class LoginFragment extends BaseFragment {
    /**
     * Receives every outcome of this screen. getSavedAccount is read on each start to prefill the
     * account field.
     */
    public interface LoginListener {
        void onLogin();
        void onGuestLogin();
        void onEmailVerify(String email);
        void onAccountLogin(String account, String password);
        void onThirdPartyLogin(String source, String name, String email, String accessToken);
        void onThirdPartyFailed(String msg);
        void onRegister();
        void onBack();
        /**
         * Read twice on each start: once for the validity check and once for the text that is set.
         */
        String getSavedAccount();
    }

    private View rootView = null;
    private FrameLayout closeArea = null;
    private LoginForm presenter = null;
    private TextView registerTextView = null;
    private TextView loginTextView = null;
    private TextView loginButton = null;
    private TextView guestLoginButton = null;
    private TextView verifyCodeButton = null;
    private TextView sevenSensesGoogleTextView = null;
    private TextView sevenSensesFacebookTextView = null;
    private LinearLayout accountRow = null;
    private LinearLayout emailRow = null;
    private LinearLayout thirdPartyRowOne = null;
    private LinearLayout thirdPartyRowTwo = null;
    private LinearLayout sevenSensesRow = null;
    private ImageButton twitterButton = null;
    private ImageButton googleButton = null;
    private ImageButton facebookButton = null;
    private ImageView sevenSensesGoogleIcon = null;
    private ImageView sevenSensesFacebookIcon = null;
    private ImageButton naverButton = null;
    private ImageButton lineButton = null;
    private EditText accountInput = null;
    private EditText emailInput = null;
    private LoginListener listener = null;
    /**
     * Each helper stays null unless its ChannelConfig flag is on. It is created in
     * onActivityCreated, after bindListeners has already attached handlers that reach it only when
     * tapped.
     */
    private FacebookLogin facebookLogin = null;
    private GoogleLogin googleLogin = null;
    private NaverLogin naverLogin = null;
    private TwitterManager twitterLogin = null;
    private LineLogin lineLogin = null;

    @Override
    protected void initView(View v) {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Looks up every view once, then applies visibility in a fixed order where later steps can
     * override earlier ones: hideAccountLogin first, then thirdPartyEnabled, then one flag per
     * provider, then the isForSevenSenses row.
     */
    private void bindViews() {
        closeArea = (FrameLayout) rootView.findViewById(ResourceIds.Id.closeArea);
        registerTextView = (TextView) rootView.findViewById(ResourceIds.Id.registerText);
        loginTextView = (TextView) rootView.findViewById(ResourceIds.Id.secondaryButton);
        loginButton = (TextView) rootView.findViewById(ResourceIds.Id.loginButton);
        guestLoginButton = (TextView) rootView.findViewById(ResourceIds.Id.guestLoginButton);
        accountInput = (EditText) rootView.findViewById(ResourceIds.Id.accountInput);
        emailInput = (EditText) rootView.findViewById(ResourceIds.Id.emailInput);
        verifyCodeButton = (TextView) rootView.findViewById(ResourceIds.Id.verifyCodeButton);
        sevenSensesGoogleTextView = (TextView) rootView.findViewById(ResourceIds.Id.sevenSensesGoogleText);
        sevenSensesFacebookTextView = (TextView) rootView.findViewById(ResourceIds.Id.sevenSensesFacebookText);
        facebookButton = (ImageButton) rootView.findViewById(ResourceIds.Id.facebookButton);
        googleButton = (ImageButton) rootView.findViewById(ResourceIds.Id.googleButton);
        sevenSensesFacebookIcon = (ImageView) rootView.findViewById(ResourceIds.Id.sevenSensesFacebookIcon);
        sevenSensesGoogleIcon = (ImageView) rootView.findViewById(ResourceIds.Id.sevenSensesGoogleIcon);
        naverButton = (ImageButton) rootView.findViewById(ResourceIds.Id.naverButton);
        twitterButton = (ImageButton) rootView.findViewById(ResourceIds.Id.twitterButton);
        lineButton = (ImageButton) rootView.findViewById(ResourceIds.Id.lineButton);
        accountRow = (LinearLayout) rootView.findViewById(ResourceIds.Id.accountRow);
        emailRow = (LinearLayout) rootView.findViewById(ResourceIds.Id.emailRow);
        thirdPartyRowOne = (LinearLayout) rootView.findViewById(ResourceIds.Id.thirdPartyRowOne);
        thirdPartyRowTwo = (LinearLayout) rootView.findViewById(ResourceIds.Id.thirdPartyRowTwo);
        sevenSensesRow = (LinearLayout) rootView.findViewById(ResourceIds.Id.sevenSensesRow);

        // Hiding account login removes both input rows and the login button, but leaves the
        // register text, guest button and third-party rows to the later steps.
        if (ChannelConfig.hideAccountLogin) {
            accountRow.setVisibility(View.GONE);
            emailRow.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
        }

        // With third-party login off, only the code button is hidden and the rows keep their
        // layout visibility. With it on, both provider rows are shown and the guest button is
        // removed.
        if (!ChannelConfig.thirdPartyEnabled) {
            verifyCodeButton.setVisibility(View.GONE);
        }
        else {
            thirdPartyRowOne.setVisibility(View.VISIBLE);
            thirdPartyRowTwo.setVisibility(View.VISIBLE);
            guestLoginButton.setVisibility(View.GONE);
        }

        // Each provider button is then hidden by its own flag, even inside a row the step above
        // has just made visible. For example, thirdPartyEnabled true with lineEnabled false shows
        // the rows but not the Line button.
        if (!ChannelConfig.naverEnabled) {
            Log.d("LoginFragment", "hide naver login");
            naverButton.setVisibility(View.GONE);
        }
        if (!ChannelConfig.facebookEnabled) {
            Log.d("LoginFragment", "hide fb login");
            facebookButton.setVisibility(View.GONE);
        }
        if (!ChannelConfig.googleEnabled) {
            Log.d("LoginFragment", "hide google login");
            googleButton.setVisibility(View.GONE);
        }
        if (!ChannelConfig.twitterEnabled) {
            Log.d("LoginFragment", "hide twitter login");
            twitterButton.setVisibility(View.GONE);
        }
        if (!ChannelConfig.lineEnabled) {
            Log.d("LoginFragment", "hide line login");
            lineButton.setVisibility(View.GONE);
        }

        // In the isForSevenSenses layout, Google and Facebook move from the icon buttons to the
        // text-and-icon row. The icon buttons are hidden even when enabled, and each text and icon
        // pair in the row follows the same provider flag.
        if (!QuickGameSDKImpl.isForSevenSenses) {
            sevenSensesRow.setVisibility(View.GONE);
        }
        else {
            sevenSensesRow.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.GONE);
            googleButton.setVisibility(View.GONE);
            if (!ChannelConfig.googleEnabled) {
                sevenSensesGoogleTextView.setVisibility(View.GONE);
                sevenSensesGoogleIcon.setVisibility(View.GONE);
            }
            if (!ChannelConfig.facebookEnabled) {
                sevenSensesFacebookTextView.setVisibility(View.GONE);
                sevenSensesFacebookIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Back goes through onBackPressed, so the key and the close area share one exit path that
        // drops the session and finishes the activity.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down acts; otherwise the key-up of the same press would run
                // onBackPressed a second time.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }

                return false;
            }
        });
        // Highlights the text while pressed and triggers the matching action on release
        View.OnTouchListener textViewTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) v).setTextColor(getActivity().getResources()
                                .getColor(ResourceIds.ColorRes.textPressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView) v).setTextColor(getActivity().getResources()
                                .getColor(ResourceIds.ColorRes.textNormal));
                        // One touch listener serves both texts, so the identity of the touched
                        // view picks the action.
                        if (v == loginTextView) {
                            listener.onLogin();
                        }
                        else if (v == registerTextView) {
                            listener.onRegister();
                        }
                        break;
                }
                // Returning true consumes the gesture, so the view keeps receiving events until
                // ACTION_UP, where the action fires.
                return true;
            }
        };
        registerTextView.setOnTouchListener(textViewTouchListener);
        loginTextView.setOnTouchListener(textViewTouchListener);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty or the tap is ignored without feedback. For
                // example, account "abc" with an empty password sends nothing.
                String password = presenter.getPassword();
                String account = presenter.getAccount();
                boolean valid = true;
                if ("".equals(password)) {
                    valid = false;
                }
                if ("".equals(account)) {
                    valid = false;
                }

                if (valid) {
                    listener.onAccountLogin(account, password);
                }
            }
        });

        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGuestLogin();
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail is passed as typed, with no check for an empty value.
                String email = emailInput.getText().toString();
                listener.onEmailVerify(email);
            }
        });

        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the form takes the same path as the back key.
                onBackPressed();
            }
        });

        // In the default layout, the Google and Facebook icon buttons get handlers only when their
        // provider is enabled; bindViews hides them otherwise.
        if (!QuickGameSDKImpl.isForSevenSenses) {
            if (ChannelConfig.googleEnabled) {
                googleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        googleLogin.login(getActivity());
                    }
                });
            }
            if (ChannelConfig.facebookEnabled) {
                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        facebookLogin.login(getActivity());
                    }
                });
            }
        }
        // The Naver, Twitter and Line handlers are attached whatever the flags hold. A disabled
        // provider's button is GONE, so it receives no clicks and cannot reach a null helper.
        naverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naverLogin.login(getActivity());
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterLogin.login(getActivity());
            }
        });

        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineLogin.login(getActivity());
            }
        });

        // In the isForSevenSenses layout, the handlers go on the text views in the special row,
        // not on the hidden icon buttons.
        if (QuickGameSDKImpl.isForSevenSenses) {
            if (ChannelConfig.googleEnabled) {
                sevenSensesGoogleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        googleLogin.login(getActivity());
                    }
                });
            }
            if (ChannelConfig.facebookEnabled) {
                sevenSensesFacebookTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        facebookLogin.login(getActivity());
                    }
                });
            }
        }

    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    // Drops the pending session and closes the login screen
    @Override
    public boolean onBackPressed() {
        // The session is cleared before the listener is told, so onBack runs with no session set.
        // The activity then finishes, and the false return value is not read by the handlers in
        // this class.
        AccountService.getInstance().setSession(null);
        listener.onBack();
        getActivity().finish();
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("LoginFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindListeners();
        // Built after bindListeners; the login handler reads it only when tapped.
        presenter = new LoginForm(getActivity(), rootView);

        // Every provider gets the same callback shape. An error passes its text to
        // onThirdPartyFailed, a cancellation passes the literal "cancel" there, and a success
        // forwards source, name, email and token, while identity is not forwarded.
        if (ChannelConfig.facebookEnabled) {
            facebookLogin = new FacebookLogin();
            facebookLogin.setCallback(new ThirdLoginCallback() {
                @Override
                public void onError(String result) {
                    listener.onThirdPartyFailed(result);
                }
                @Override
                public void onSuccess(String source, String identity, String name, String email, String accessToken) {
                    listener.onThirdPartyLogin(source, name, email, accessToken);
                }
                @Override
                public void onCancel() {
                    listener.onThirdPartyFailed("cancel");
                }
            });
            // Facebook takes its callback through setCallback and then init with no arguments,
            // while the other helpers take the activity and the callback together in init.
            facebookLogin.init();
        }

        if (ChannelConfig.googleEnabled) {
            googleLogin = new GoogleLogin();
            googleLogin.init(getActivity(), new ThirdLoginCallback() {
                @Override
                public void onError(String result) {
                    listener.onThirdPartyFailed(result);
                }
                @Override
                public void onSuccess(String source, String identity, String name, String email, String accessToken) {
                    listener.onThirdPartyLogin(source, name, email, accessToken);
                }
                @Override
                public void onCancel() {
                    listener.onThirdPartyFailed("cancel");
                }
            });
        }

        if (ChannelConfig.naverEnabled) {
            naverLogin = new NaverLogin();
            naverLogin.init(getActivity(), new ThirdLoginCallback() {
                @Override
                public void onError(String result) {
                    listener.onThirdPartyFailed(result);
                }
                @Override
                public void onSuccess(String source, String identity, String name, String email, String accessToken) {
                    listener.onThirdPartyLogin(source, name, email, accessToken);
                }
                @Override
                public void onCancel() {
                    listener.onThirdPartyFailed("cancel");
                }
            });
        }

        if (ChannelConfig.twitterEnabled) {
            twitterLogin = new TwitterManager();
            twitterLogin.init(getActivity(), new ThirdLoginCallback() {
                @Override
                public void onError(String result) {
                    listener.onThirdPartyFailed(result);
                }
                @Override
                public void onSuccess(String source, String identity, String name, String email, String accessToken) {
                    listener.onThirdPartyLogin(source, name, email, accessToken);
                }
                @Override
                public void onCancel() {
                    listener.onThirdPartyFailed("cancel");
                }
            });
        }

        if (ChannelConfig.lineEnabled) {
            lineLogin = new LineLogin();
            lineLogin.init(getActivity(), new ThirdLoginCallback() {
                @Override
                public void onError(String result) {
                    listener.onThirdPartyFailed(result);
                }
                @Override
                public void onSuccess(String source, String identity, String name, String email, String accessToken) {
                    listener.onThirdPartyLogin(source, name, email, accessToken);
                }
                @Override
                public void onCancel() {
                    listener.onThirdPartyFailed("cancel");
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is offered to every enabled helper that exists. The null checks cover a
        // result that arrives while a helper has not been created.
        if (ChannelConfig.googleEnabled && googleLogin != null) googleLogin.onActivityResult(requestCode,resultCode,data);
        if (ChannelConfig.facebookEnabled && facebookLogin != null) facebookLogin.onActivityResult(requestCode,resultCode,data);
        if (ChannelConfig.lineEnabled && lineLogin != null) lineLogin.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * This override and the ones below only log the lifecycle step and defer to the base class.
     */
    @Override
    public void onAttach(Context context) {
        Log.d("LoginFragment", "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreateView");
        rootView = inflater.inflate(ResourceIds.Layout.loginFragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("LoginFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Log.d("LoginFragment", "onStart");
        super.onStart();

        // Runs on every start, so returning to the screen replaces any typed account with the
        // saved one whenever InputValidator accepts it.
        if (InputValidator.isValid(listener.getSavedAccount())) {
            accountInput.setText(listener.getSavedAccount());
        }
    }

    @Override
    public void onStop() {
        Log.d("LoginFragment", "onStop");
        super.onStop();
    }
}
