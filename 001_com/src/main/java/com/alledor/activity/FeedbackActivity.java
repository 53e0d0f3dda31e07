/*
 * Sends the user's feedback text to the server. submitAction checks in order for empty text and
 * then for a logged-in user. Only after both checks pass does it show the inherited progressDialog
 * and call ApiClient.submitFeedback on a new thread, then hand the result back to the main thread
 * through the inherited handler.
 */
package com.alledor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alledor.userclient.R;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class FeedbackActivity extends BaseActivity{

    private EditText feedbackInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        UILApplication.getInstance().addActivity(this);
        feedbackInput = (EditText)findViewById(R.id.feedback);
    }

    public void submitAction(View view){
        final String feedback = feedbackInput.getText().toString();
        // Only an exactly empty string is rejected; text made only of spaces passes.
        if("".equals(feedback)){
            Toast.makeText(this,"请输入反馈内容！",Toast.LENGTH_SHORT).show();
        }
        else if(((UILApplication)getApplicationContext()).getUserInfo()==null){
            Toast.makeText(this,"请先登录！",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
        else {
            progressDialog.show();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final JSONObject result = ApiClient.submitFeedback(FeedbackActivity.this, feedback);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(result!=null){
                                // Status "1" counts as success: the server message is shown and
                                // the dialog and screen close. Any other status shows the message
                                // and leaves the screen open, and a null result shows a generic
                                // failure toast.
                                if("1".equals(result.optString("status"))){
                                    ToastUtil.show(FeedbackActivity.this,result.optString("errorMsg"));
                                    progressDialog.cancel();
                                    FeedbackActivity.this.finish();
                                }
                                else{
                                    ToastUtil.show(FeedbackActivity.this,result.optString("errorMsg"));
                                    progressDialog.cancel();
                                }
                            }
                            else{
                                Toast.makeText(FeedbackActivity.this,"获取数据失败!",Toast.LENGTH_SHORT).show();
                                progressDialog.cancel();
                            }
                        }
                    });
                }
            };
            new Thread(runnable).start();
        }
    }
}
