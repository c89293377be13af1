/*
 * Runs the first login screen: the user enters a domain and a room number, and the join button is
 * enabled only while both are non-empty. On click, the values are packed into an InitParam for a
 * webcast with a random nickname. That InitParam goes to the registered LoginStep1Listener, then
 * the domain and room number are saved to shared preferences. The screen also shows the app
 * version and has a button that sends logs through GenseeUtils.
 */
package com.gensee.gtv.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.gtv.R;
import com.gensee.gtv.activity.PlayActivity;
import com.gensee.gtv.app.GtvSharePreference;
import com.gensee.gtv.utils.GenseeUtils;

import java.util.Random;

public class LoginStep1Fragment extends BaseFragment {
    private EditText mDomain;
    private EditText mRoomNumber;
    private View mLoginFormView;
    private Button mJoinTryButton;

    /**
     * Set from outside through setLoginStep1Listener; while it is null, attemptLogin does nothing,
     * not even saving preferences.
     */
    LoginStep1Listener loginStep1Listener;
    private Button btReportBug;
    private TextView tvVersion;

    @Override
    protected void getParam() {

    }

    @Override
    protected Bundle setParam() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gs_fragment_login_step1, container, false);
        mDomain = (EditText) view.findViewById(R.id.gs_et_domain);
        mRoomNumber = (EditText) view.findViewById(R.id.gs_et_roomnumber);
        btReportBug = (Button) view.findViewById(R.id.gs_bt_bug_report);
        tvVersion = (TextView) view.findViewById(R.id.gs_version);
        tvVersion.setText("G-Cast TV V" + GenseeUtils.getVersionName(getActivity()));
        // Starts focus in the domain field so keyboard or remote input goes there first.
        mDomain.requestFocus();
        mJoinTryButton = (Button) view.findViewById(R.id.gs_bt_login_step1);
        mJoinTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        btReportBug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenseeUtils.directSendLog(getActivity(), false);
            }
        });

        // Both fields re-run checkInput after every edit, so the button always reflects the
        // current text.
        mRoomNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        mDomain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        // Sets the button's initial state before any edit, disabling it while either field is
        // empty.
        checkInput();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * TextUtils.isEmpty checks length only, so a field holding just spaces counts as filled.
     * Focusability is switched along with enabled, so focus cannot move onto the button while it
     * is disabled.
     */
    private void checkInput() {
        String domain = mDomain.getText().toString();
        String number = mRoomNumber.getText().toString();
        boolean cancel = false;
        if (TextUtils.isEmpty(number)) {
            cancel = true;
        }
        if (TextUtils.isEmpty(domain)) {
            cancel = true;
        }
        if (cancel) {
            mJoinTryButton.setEnabled(false);
            mJoinTryButton.setFocusable(false);
        } else {
            mJoinTryButton.setEnabled(true);
            mJoinTryButton.setFocusable(true);
        }
    }

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };


    /**
     * The values are not validated here; the only guard is checkInput keeping the button disabled
     * until both fields have text.
     */
    private void attemptLogin() {

        mDomain.setError(null);
        mRoomNumber.setError(null);

        String domain = mDomain.getText().toString();
        String number = mRoomNumber.getText().toString();

        if (loginStep1Listener != null) {
            InitParam initParam = new InitParam();
            initParam.setDomain(domain);
            initParam.setNumber(number);
            initParam.setServiceType(ServiceType.WEBCAST);
            // nextInt(90000000) yields 0 to 89999999, and adding 10000000 gives 10000000 to
            // 99999999, so the nickname is always "T_" plus eight digits, e.g. T_10000042.
            initParam.setNickName("T_" + (new Random().nextInt(90000000) + 10000000));
            loginStep1Listener.loginStep1(initParam);
            // apply writes asynchronously. The save happens only after the listener has been
            // called.
            GtvSharePreference.getInsSP().edit().putString("LOGIN_DOMAIN", domain)
                    .putString("LOGIN_ROOM_NUMBER", number).apply();
        }
    }

    public void setLoginStep1Listener(LoginStep1Listener loginStep1Listener) {
        this.loginStep1Listener = loginStep1Listener;
    }

    /**
     * Back exits the room through PlayActivity when LOGIN_IS_FIRST is true, or absent since it
     * defaults to true, and consumes the key; otherwise it returns false and leaves the key
     * unhandled.
     */
    @Override
    public boolean onkeyDownListener(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean firstTime = GtvSharePreference.getInsSP().getBoolean("LOGIN_IS_FIRST", true);
            if (firstTime) {
                ((PlayActivity) getActivity()).exitRoom();
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Receives the InitParam built in attemptLogin.
     */
    public interface LoginStep1Listener {
        void loginStep1(InitParam initParam);
    }
}
