/*
 * Settings screen with three switches, for push as a whole, vibration and ringtone, each stored as
 * "1" (on) or "0" (off) in the private "Push_state" preferences under g_code, g_vibrate_code and
 * g_bell_code, with "1" as the default. init checks all three switches, attaches the listener and
 * then applies the stored values. Turning the main switch off writes "0" for all three keys, moves
 * both sub-switches to off and stops JPush; turning it on writes "1" for all three and resumes
 * JPush. The vibrate and bell switches each store their own flag and pass both current flags to
 * PushNotificationUtil.setStyleBasic.
 */
package com.lorberia.Kindergarten;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lorberia.Kindergarten.switchbtn.SwitchButton;
import com.lorberia.Kindergarten.util.PushNotificationUtil;

/**
 * 类  名： PushManagerActivity
 * 说  明：推送开关设置
 */
public class PushManagerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout chage_back;
    private LinearLayout sets_info_root;

    private String pushState = "1";//推送通知开启或者关闭状态    1表示开启（默认），0表示关闭。
    private String pushVibrateState = "1";//是否震动开启或者关闭状态1表示开启（默认），0表示关闭。
    private String pushBellState = "1";//是否铃声开启或者关闭状态1表示开启（默认），0表示关闭。

    /**
     * Message for the toast after a change; each branch resets it before choosing its own text.
     */
    private String tip = "";

    private SwitchButton cb_push_state;
    private SwitchButton cb_push_vibrate_state;
    private SwitchButton cb_push_bell_state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushmanageravtivity);
        init();
    }

    private void init() {
        chage_back = (LinearLayout) findViewById(R.id.chage_back);
        chage_back.setOnClickListener(this);
        cb_push_state = (SwitchButton) findViewById(R.id.cb_push_state);
        cb_push_state.setChecked(true);
        // The listener is attached before the stored values are applied below, so a switch that
        // reports setChecked changes will run onCheckedChanged during init.
        cb_push_state.setOnCheckedChangeListener(this);
        cb_push_vibrate_state = (SwitchButton) findViewById(R.id.cb_push_vibrate_state);
        cb_push_vibrate_state.setChecked(true);
        cb_push_vibrate_state.setOnCheckedChangeListener(this);
        cb_push_bell_state = (SwitchButton) findViewById(R.id.cb_push_bell_state);
        cb_push_bell_state.setChecked(true);
        cb_push_bell_state.setOnCheckedChangeListener(this);

        sets_info_root = (LinearLayout) findViewById(R.id.sets_info_root);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.left_in);
        sets_info_root.startAnimation(anim);

        // Any stored value other than "0", including a missing key, leaves the switch on.
        pushState = getPrivateXml("Push_state", "g_code", "1");
        if (pushState.equals("0")) {
            cb_push_state.setChecked(false);
        } else {
            cb_push_state.setChecked(true);
        }

        pushVibrateState = getPrivateXml("Push_state", "g_vibrate_code", "1");
        if (pushVibrateState.equals("0")) {
            cb_push_vibrate_state.setChecked(false);
        } else {
            cb_push_vibrate_state.setChecked(true);
        }

        pushBellState = getPrivateXml("Push_state", "g_bell_code", "1");
        if (pushBellState.equals("0")) {
            cb_push_bell_state.setChecked(false);
        } else {
            cb_push_bell_state.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            //返回
            case R.id.chage_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            //修改推送开关
            case R.id.cb_push_state:
                tip = "";
                SharedPreferences push_state = getSharedPreferences(
                        "Push_state", MODE_PRIVATE);
                SharedPreferences.Editor editor_push_state = push_state.edit();
                if (cb_push_state.isChecked()) {
                    pushState = "1";
                    tip = "打开推送";
                    // Both sub-flags are set before the sub-switches are toggled below, so any
                    // callback those toggles trigger already sees the new values.
                    pushBellState = "1";
                    pushVibrateState = "1";
                    editor_push_state.putString("g_vibrate_code", pushVibrateState);
                    editor_push_state.putString("g_bell_code", pushBellState);
                    cb_push_vibrate_state.setChecked(true);
                    cb_push_bell_state.setChecked(true);
                    // JPush delivery is resumed or stopped only from this main switch; the
                    // sub-switches change only the notification style.
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    pushState = "0";
                    tip = "关闭推送";
                    pushBellState = "0";
                    pushVibrateState = "0";
                    editor_push_state.putString("g_vibrate_code", pushVibrateState);
                    editor_push_state.putString("g_bell_code", pushBellState);
                    cb_push_vibrate_state.setChecked(false);
                    cb_push_bell_state.setChecked(false);
                    JPushInterface.stopPush(getApplicationContext());
                }
                editor_push_state.putString("g_code", pushState);
                // commit writes the three keys synchronously before the toast appears; the boolean
                // result is ignored.
                editor_push_state.commit();
                Toast.makeText(PushManagerActivity.this, tip, Toast.LENGTH_SHORT)
                        .show();
                break;
            //修改是否震动开启或者关闭状态
            case R.id.cb_push_vibrate_state:
                tip = "";
                SharedPreferences push_vibrate_state = getSharedPreferences(
                        "Push_state", MODE_PRIVATE);
                SharedPreferences.Editor editor_push_vibrate_state = push_vibrate_state.edit();
                if (cb_push_vibrate_state.isChecked()) {
                    pushVibrateState = "1";
                    tip = "打开推送震动";
                } else {
                    pushVibrateState = "0";
                    tip = "关闭推送震动";
                }
                editor_push_vibrate_state.putString("g_vibrate_code", pushVibrateState);
                editor_push_vibrate_state.commit();
                Toast.makeText(PushManagerActivity.this, tip, Toast.LENGTH_SHORT)
                        .show();
                // Arguments go bell first, then vibrate; the bell flag passed here is this
                // activity's field, which init loaded from preferences.
                PushNotificationUtil.setStyleBasic(PushManagerActivity.this,pushBellState,pushVibrateState);
                break;
            //修改是否铃声开启或者关闭状态
            case R.id.cb_push_bell_state:
                tip = "";
                SharedPreferences push_bell_state = getSharedPreferences(
                        "Push_state", MODE_PRIVATE);
                SharedPreferences.Editor editor_push_bell_state = push_bell_state.edit();
                if (cb_push_bell_state.isChecked()) {
                    pushBellState = "1";
                    tip = "打开推送铃声";
                } else {
                    pushBellState = "0";
                    tip = "关闭推送铃声";
                }
                editor_push_bell_state.putString("g_bell_code", pushBellState);
                editor_push_bell_state.commit();
                Toast.makeText(PushManagerActivity.this, tip, Toast.LENGTH_SHORT)
                        .show();
                // Same call as for the vibrate switch, so each change re-applies the style from
                // both current flags.
                PushNotificationUtil.setStyleBasic(PushManagerActivity.this,pushBellState,pushVibrateState);
                break;
        }
    }
}
