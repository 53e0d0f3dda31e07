/*
 * First password-reset step, which confirms that the user holds a phone number by sending an SMS
 * code. sendCodeAction checks the number, makes the code locally and remembers it with the phone.
 * It sends the code through TemplateSMS on a background thread and starts a 30-second timer that
 * keeps the send button disabled. confirmAction compares the input with the remembered code and
 * phone, and on a match passes the phone to ForgetPwd2Activity.
 */
package com.alledor.activity;

import com.qingmayun.restApi.TemplateSMS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.userclient.R;

import unnamed.ToastUtil;

public class ForgetPwd1Activity extends Activity {

    private Button sendCodeButton;
    TextView versionText;
    EditText phoneInput;
    EditText codeInput;
    private Handler handler;
    private SendCodeTimer countDownTimer;
    private final int requestType=0;
    private ProgressDialog progressDialog = null;

    /**
     * A one-element array holding the number the current code was sent to; it is assigned each
     * time a code is sent.
     */
    private String[] phoneNumbers = new String[]{""};
    private boolean sending = false;

    // Stays null until a code has been sent, so no code is accepted before that; phoneNumbers[0] is the phone it went to
    private String verifyCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd1);
        UILApplication.getInstance().addActivity(this);
        initViews();
    }

    public void backAction(View view){
        finish();
    }

    private String getAppVersion() throws PackageManager.NameNotFoundException {
        String pkName = this.getPackageName();
        String versionName = this.getPackageManager().getPackageInfo(pkName,0).versionName;
        return versionName ;
    }

    private void initViews(){
        sendCodeButton = (Button) findViewById(R.id.sendCodeBtn);
        versionText = (TextView) findViewById(R.id.version);
        try {
            versionText.setText("v"+getAppVersion());//设置版本名称
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();
        progressDialog = ProgressDialog.show(this, "正在验证","请稍后...", true);
        progressDialog.setCancelable(true);
        progressDialog.cancel();
        phoneInput = (EditText) findViewById(R.id.phoneNum);
        codeInput = (EditText) findViewById(R.id.code);
        // Runs 30000 ms in ticks of 1000 ms, so the label counts down about 30 seconds.
        countDownTimer = new SendCodeTimer(30000, 1000);
    }

    public void sendCodeAction(View view){
        final String phone = phoneInput.getText().toString();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.show(this,"请输入手机号！");
        }
        else if(ToastUtil.isValidPhone(phone)==false){
            ToastUtil.show(this,"请输入正确的手机号！");
        }
        else{
            // Each send replaces the previous code, so only the latest code is accepted.
            verifyCode = "" + ToastUtil.generateVerifyCode();
            phoneNumbers[0] = phone;
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Sends on a background thread and checks no result, so the countdown
                            // starts whether or not the SMS goes out.
                            TemplateSMS.sendCode(verifyCode, phone);
                        }
                    }
            ).start();
            startCountdown();
        }
    }

    private void startCountdown(){
        countDownTimer.start();
    }

    public void confirmAction(View view){
        try {
            // When checkNetwork returns false, none of the branches below run.
            if(ToastUtil.checkNetwork(this)) {
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                if(phone.equals("")){
                    Toast.makeText(ForgetPwd1Activity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
                }
                else if (code.equals("")) {
                    Toast.makeText(ForgetPwd1Activity.this, "请输入验证码!", Toast.LENGTH_SHORT).show();
                } else if (!code.equals(verifyCode) || !phone.equals(phoneNumbers[0])) {
                    Toast.makeText(ForgetPwd1Activity.this, "验证码错误!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ForgetPwd2Activity.class);
                    intent.putExtra("phoneNum",phone);
                    startActivity(intent);
                    // Finishes so that going back from the second step does not return here.
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the plain label and enables sending again once the countdown ends.
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            // Shows the whole seconds left, rounded down by integer division; for example, 29400
            // ms shows 29.
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }
}
