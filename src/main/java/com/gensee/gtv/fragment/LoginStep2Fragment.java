/*
 * Runs the second login screen for a room whose InitParam and AccessResEntity arrive in the
 * fragment arguments. The entity's isNeedLogin and isNeedWatch flags decide which of the account,
 * account password and room password fields are shown. The same flags decide which fields must be
 * filled before the join button is enabled. On click, the entered values are saved to shared
 * preferences and written into the InitParam, a progress dialog is shown, and GtvPlayer joins with
 * that InitParam. A TvInitParam copy, including the room subject, is then handed to the
 * FragmentStep2Listener.
 */
package com.gensee.gtv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.AccessResEntity;
import com.gensee.entity.InitParam;
import com.gensee.gtv.R;
import com.gensee.gtv.activity.PlayActivity;
import com.gensee.gtv.app.GtvSharePreference;
import com.gensee.gtv.bean.TvInitParam;
import com.gensee.gtv.core.GtvPlayer;

public class LoginStep2Fragment extends BaseFragment {
    /**
     * Both fields are filled only by getParam; if the arguments are missing or hold other types,
     * the exception is swallowed and they stay null.
     */
    private InitParam initParam;
    private AccessResEntity accessResEntity;
    private EditText mGsEtAccount;
    private EditText mGsEtAccountPwd;
    private EditText mGsEtRoomPwd;
    private Button mGsBtLoginStep2;
    /**
     * Captured in onCreateView from the inflater and passed to GtvPlayer.join.
     */
    private Context context;
    private FragmentStep2Listener fragmentStep2Listener;
    private TextView mTvSubject;

    @Override
    protected void getParam() {
        Bundle bundle = getArguments();

        try {
            InitParam initParam = (InitParam) bundle.getSerializable(PlayActivity.PARAM_KEY);
            AccessResEntity accessResEntity = (AccessResEntity) bundle.getSerializable(PlayActivity.ENTITY_KEY);

            this.initParam = initParam;
            this.accessResEntity = accessResEntity;
        } catch (Exception e) {
            return;
        }
    }

    public void setListener(FragmentStep2Listener fragmentStep2Listener) {
        this.fragmentStep2Listener = fragmentStep2Listener;
    }

    @Override
    protected Bundle setParam() {
        return null;
    }

    /**
     * All three password and account fields re-run checkInput after every edit, so the button
     * tracks the current text.
     */
    private void assignViews(View view) {
        mGsEtAccount = (EditText) view.findViewById(R.id.gs_et_account);
        mGsEtAccountPwd = (EditText) view.findViewById(R.id.gs_et_account_pwd);
        mGsEtRoomPwd = (EditText) view.findViewById(R.id.gs_et_room_pwd);
        mGsBtLoginStep2 = (Button) view.findViewById(R.id.gs_bt_login_step2);
        mTvSubject = (TextView) view.findViewById(R.id.gs_tv_room_subject);
        mGsEtAccount.addTextChangedListener(new TextWatcher() {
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
        mGsEtAccountPwd.addTextChangedListener(new TextWatcher() {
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
        mGsEtRoomPwd.addTextChangedListener(new TextWatcher() {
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
        mGsBtLoginStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = mGsEtAccount.getText().toString();
                String password = mGsEtAccountPwd.getText().toString();
                String roomPwd = mGsEtRoomPwd.getText().toString();
                // All three values are stored, including empty strings from fields that setView
                // hid.
                GtvSharePreference.getInsSP().edit().putString("LOGIN_ACCOUNT", account)
                        .putString("LOGIN_ACCOUNT_PWD", password)
                        .putString("LOGIN_ROOM_PWD", roomPwd).apply();
                // Overwrites the credentials on the InitParam received from the arguments, so the
                // same object carries them into join and into the TvInitParam below.
                if (initParam != null) {
                    initParam.setJoinPwd(roomPwd);
                    initParam.setLoginAccount(account);
                    initParam.setLoginPwd(password);
                }
                ((PlayActivity)getActivity()).showProgressDialog("");
                GtvPlayer.getIns().join(context, initParam);
                // The listener runs right after join is called, not after it finishes. Its copy is
                // built from the already-updated initParam plus the subject from accessResEntity.
                if (null != fragmentStep2Listener) {
                    TvInitParam tvInitParam = new TvInitParam();
                    tvInitParam.setNickName(initParam.getNickName());
                    tvInitParam.setNumber(initParam.getNumber());
                    tvInitParam.setLoginAccount(initParam.getLoginAccount());
                    tvInitParam.setLoginPwd(initParam.getLoginPwd());
                    tvInitParam.setJoinPwd(initParam.getJoinPwd());
                    tvInitParam.setDomain(initParam.getDomain());
                    tvInitParam.setSubject(accessResEntity.getSubject());
                    // A stored LOGIN_SERVICE of 0, or no stored value since the default is 0,
                    // selects WEBCAST; any other number selects TRAINING.
                    tvInitParam.setServiceType(GtvSharePreference.getInsSP().getInt("LOGIN_SERVICE", 0) == 0 ? ServiceType.WEBCAST : ServiceType.TRAINING);
                    fragmentStep2Listener.loginStep2(tvInitParam);
                }
            }
        });
    }

    /**
     * The order matters: views must exist before setView and checkInput touch them, and getParam
     * must run first so both can read accessResEntity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        View view = inflater.inflate(R.layout.gs_fragment_login_step2, container, false);
        assignViews(view);
        getParam();
        setView();
        checkInput();
        return view;
    }

    /**
     * A field hidden here is exactly one whose check is skipped in checkInput, so the button
     * cannot be blocked by a field the user cannot see. When no account is needed, focus moves to
     * the room password.
     */
    private void setView() {
        if (accessResEntity != null) {
            mGsEtAccount.requestFocus();
            if (!accessResEntity.isNeedLogin()) {
                mGsEtAccountPwd.setVisibility(View.GONE);
                mGsEtAccount.setVisibility(View.GONE);
                mGsEtRoomPwd.requestFocus();
            }
            if (!accessResEntity.isNeedWatch()) {
                mGsEtRoomPwd.setVisibility(View.GONE);
            }
            mTvSubject.setText(accessResEntity.getSubject());
        }
    }

    /**
     * The room password is required only if isNeedWatch, and the account and its password only if
     * isNeedLogin. For example, with isNeedWatch true and isNeedLogin false, the button turns on
     * as soon as the room password is non-empty. Unlike step one, whitespace-only text passes,
     * since String.isEmpty checks length only.
     */
    private void checkInput() {
        String account = mGsEtAccount.getText().toString();
        String password = mGsEtAccountPwd.getText().toString();
        String roomPwd = mGsEtRoomPwd.getText().toString();
        if (accessResEntity.isNeedWatch() && roomPwd.isEmpty()) {
            mGsBtLoginStep2.setEnabled(false);
            mGsBtLoginStep2.setFocusable(false);
            return;
        }
        if (accessResEntity.isNeedLogin()) {
            if (password.isEmpty()) {
                mGsBtLoginStep2.setEnabled(false);
                mGsBtLoginStep2.setFocusable(false);
                return;
            }
            if (account.isEmpty()) {
                mGsBtLoginStep2.setEnabled(false);
                mGsBtLoginStep2.setFocusable(false);
                return;
            }
        }
        mGsBtLoginStep2.setEnabled(true);
        mGsBtLoginStep2.setFocusable(true);
    }

    private void setDisenableCommit() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Never consumes a key, back included.
     */
    @Override
    public boolean onkeyDownListener(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Receives the TvInitParam assembled in the join button's click handler.
     */
    public interface FragmentStep2Listener {
        void loginStep2(TvInitParam initParam);
    }

}
