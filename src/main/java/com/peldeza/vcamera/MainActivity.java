/*
 * Runs the launch screen for scanning a connection QR code and sharing the camera or the screen.
 * On first launch a consent dialog with two clickable spans is shown; after agreement, or when the
 * stored "firstEnter" flag is false, InitView wires the buttons and asks for the first missing
 * permission. A scanned result is parsed by handleQRCode into the static mip, mport and mname.
 * Those fields choose the visible layout in onResume, handleQRCode and onWindowFocusChanged, and
 * feed CaptureCamrActivity. A granted screen capture comes back through onActivityResult to
 * handleEncoderResult, which starts CaptrScreenService and CaptrScrnStateActivity.
 */
package com.peldeza.vcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    /**
     * Maps each permission to a request code and is filled in InitView; checkPermissionAndRequest
     * only looks up the WRITE_EXTERNAL_STORAGE entry. Being static, it outlives the activity, and
     * a repeated put on the same keys overwrites the same three entries.
     */
    private static final HashMap<String, Integer> mapPerssionKeyCode = new HashMap<>();
    /**
     * The order matters because checkPermissionAndRequest walks this array from the start and asks
     * only for the first permission that is not yet granted.
     */
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Static connection target from the last accepted QR code; an empty mip means not connected
     * and selects firstlayout, and a non-empty one selects secondlayout; onDestroy resets all
     * three to empty.
     */
    public static String mip="";
    public static String mport="";
    public static String mname="";
    private ActionBar actionBar=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this copy closes: the
         // screen already open in the task is the one shown.
         if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
         }
        // Kept for the custom title view; onWindowFocusChanged skips all action bar work when this
        // is null.
        actionBar=getSupportActionBar();
        setContentView(R.layout.activity_scanbutton);
        // The launch helpers and permission callbacks start activities through
        // MainApplication.mActy, so it must point at this instance before any button can be
        // clicked.
        MainApplication.mActy=this;
        CheckYinsi();

    }

    boolean isFirst=false;
    /**
     * "firstEnter" in the "self" preferences defaults to true, so a fresh install shows the
     * consent dialog; only the agree button stores false, after which later launches go straight
     * to InitView.
     */
    void CheckYinsi(){
        SharedPreferences sp=getSharedPreferences("self",MODE_PRIVATE);
        if(sp.contains("firstEnter")){
        }
        isFirst=sp.getBoolean("firstEnter",true);
        if(isFirst){
            startDialog();
        }else{
            InitView();
        }
    }

    /**
     * The camera permission is checked against the literal package name. If it is granted,
     * CaptureActivity is started for ATY_RESULT_QRCODE and its reply reaches handleQRCode through
     * onActivityResult. Otherwise the request is tagged ATY_Request_ScanQr, and
     * onRequestPermissionsResult repeats the launch on a grant.
     */
    void RequestAcitvityQr(){
        boolean camera=(this.getPackageManager().checkPermission(Manifest.permission.CAMERA,"com.peldeza.vcamera")==PackageManager.PERMISSION_GRANTED);
        if(camera) {
            Intent intent= new Intent(MainApplication.mActy, CaptureActivity.class);
            MainApplication.mActy.startActivityForResult(intent,MainApplication.ATY_RESULT_QRCODE);
        }else{
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    MainApplication.ATY_Request_ScanQr);
        }
    }
    /**
     * This sends the stored mip and mport to CaptureCamrActivity. The "name" extra is the device name from
     * Settings.Global, not the scanned mname. Without the permission, the request uses
     * ATY_Request_CameraShow and the launch is retried in onRequestPermissionsResult.
     */
    void RequestActivityCamera(){
        boolean camera=(this.getPackageManager().checkPermission(Manifest.permission.CAMERA,"com.peldeza.vcamera")==PackageManager.PERMISSION_GRANTED);
        if(camera) {
            Intent it=new Intent(MainApplication.mActy,CaptureCamrActivity.class);
            it.putExtra("ip", mip);
            it.putExtra("port",  mport);
            it.putExtra("name", Settings.Global.getString(MainApplication.mActy.getContentResolver(),Settings.Global.DEVICE_NAME));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           MainApplication.mActy.startActivity(it);
        }else{
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    MainApplication.ATY_Request_CameraShow);
        }
    }
    /**
     * Reached either from CheckYinsi or from the agree button of the consent dialog. Both scan
     * controls share the same handler. The permission map is filled before
     * checkPermissionAndRequest, because that method reads it for the storage permission.
     */
    void InitView() {
        ImageButton scan=findViewById(R.id.imageButtonScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestAcitvityQr();
            }
        });

        Button scan2=findViewById(R.id.btnqr2);
        scan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestAcitvityQr();
            }
        });

        Button camera=findViewById(R.id.btnsharecamr);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestActivityCamera();
            }
        });
        Button screen=findViewById(R.id.btnsharescreen);
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Screen sharing goes through the encoder that MainApplication creates in its
                 // onCreate and reaches through mInstance.
                 MainApplication.mInstance.mAVEncoder.requestMediaProjection();
            }
        });

        // ATY_RESULT_CAMER and ATY_PEMISSION_WRITE_STORAGE also appear as branches in
        // onRequestPermissionsResult, so these values tie a request to its callback branch.
        mapPerssionKeyCode.put(Manifest.permission.CAMERA, MainApplication.ATY_RESULT_CAMER);
        mapPerssionKeyCode.put(Manifest.permission.RECORD_AUDIO, MainApplication.ATY_PERMISSION_RECORD );
        mapPerssionKeyCode.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, MainApplication.ATY_PEMISSION_WRITE_STORAGE);

        MainApplication.mActy=this;
        checkPermissionAndRequest();
    }

    /**
     * Only one permission is requested per call. Example: with CAMERA granted and RECORD_AUDIO
     * not, the loop stops at i=1 and RECORD_AUDIO is requested with ATY_PEMISSION_ONLY_REQ (0).
     * With all three granted, i reaches 3, which equals the length, and the method returns.
     */
    private void checkPermissionAndRequest() {
        PackageManager pm = this.getPackageManager();
        int i = 0;
        // 申请相应的权限
        while (i < VIDEO_PERMISSIONS.length) {
            if (pm.checkPermission(VIDEO_PERMISSIONS[i], this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                i++;
            } else {
                break;
            }
        }
        String android_Permissions=null;
        if((i<VIDEO_PERMISSIONS.length)){
            android_Permissions=VIDEO_PERMISSIONS[i];
        }else{
            return;
        }
        // The reference comparison works because android_Permissions is read from
        // VIDEO_PERMISSIONS, whose entry is the same Manifest constant. Storage is requested with
        // its mapped code ATY_PEMISSION_WRITE_STORAGE (1) and the others with 0. Below API level M
        // no request is made, since permissions are granted at install there.
        if (android_Permissions != Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{android_Permissions}, MainApplication.ATY_PEMISSION_ONLY_REQ);
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{android_Permissions}, mapPerssionKeyCode.get(android_Permissions));
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==MainApplication.ATY_Request_ScanQr){
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                Intent intent= new Intent(MainApplication.mActy, CaptureActivity.class);
                MainApplication.mActy.startActivityForResult(intent,MainApplication.ATY_RESULT_QRCODE);
            }
        }else if(requestCode==MainApplication.ATY_Request_CameraShow){
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                Intent it=new Intent(MainApplication.mActy,CaptureCamrActivity.class);
                it.putExtra("ip", mip);
                it.putExtra("port",  mport);
                it.putExtra("name", Settings.Global.getString(MainApplication.mActy.getContentResolver(),Settings.Global.DEVICE_NAME));
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.mActy.startActivity(it);
            }
        }else if(requestCode==MainApplication.ATY_PEMISSION_WRITE_STORAGE){
            if (grantResults.length > 0) {
                int permissionCheck = grantResults[0];
            }
        }else if(requestCode==MainApplication.ATY_RESULT_CAMERA_QRCODE){
            if (grantResults.length > 0) {
                int permissionCheck = grantResults[0];
            }
        }else if(requestCode==MainApplication.ATY_RESULT_CAMER){
            if (grantResults.length > 0) {
                int permissionCheck = grantResults[0];
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The custom view is installed only in onWindowFocusChanged, which comes after onResume,
        // so on the first resume getCustomView can be null; the nested checks then skip the title
        // and only the layouts switch.
        if(!mip.equals("")) {
            findViewById(R.id.firstlayout).setVisibility(View.GONE);
            findViewById(R.id.secondlayout).setVisibility(View.VISIBLE);
            if(actionBar.getCustomView()!=null)
            if(actionBar.getCustomView().findViewById(R.id.textViewtitle)!=null) {
                TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
                title.setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.firstlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.secondlayout).setVisibility(View.GONE);
            if(actionBar.getCustomView()!=null)
            if(actionBar.getCustomView().findViewById(R.id.textViewtitle)!=null) {
                TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
                title.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QR branch passes data even on a cancelled scan; handleQRCode returns early for a
        // null intent or for null extras.
        if (requestCode ==  MainApplication.ATY_RESULT_ENCODER) {
            handleEncoderResult( requestCode, resultCode, data);
        } else if (requestCode == MainApplication.ATY_SELECT_PICTURE) {
            // ignored
        } else if (requestCode == MainApplication.ATY_RESULT_PERMISSION_ALERT_WINDOW) {
            //用户是否开户了悬浮窗口权限
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        } else if (requestCode ==  MainApplication.ATY_RESULT_CAMER) {
            // ignored
        } else if (requestCode == MainApplication.ATY_RESULT_QRCODE) {
                Log.e("dfdf", "" + data);
                handleQRCode(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Example: "cam:8080?name=Room" gives str "cam:8080?", which matches, so ip is "cam", port is
     * "8080", and name starts 4+1 characters past the first "name", giving "Room". Slashes are
     * removed before matching, so "//cam:8080?" still passes. Without a "?", indexOf gives -1 and
     * +1 makes str empty, so the regex fails and nothing changes. Without "name", name stays "".
     */
    void handleQRCode(Intent data){
        if (data != null) {
            Bundle bundle = data.getExtras();
            Log.e("dfdf", "tttt1" + bundle);
            if (bundle == null) {
                return;
            }
            Log.e("dfdf", "tttt2" + bundle.toString());
            // Only result_type 1 is parsed; any other value leaves mip, mport and mname as they
            // were.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                String str = result.substring(0, result.indexOf("?") + 1);
                str=str.replace("/","");
                // Some other QR code, not IP:PORT?name=NAME, is no result.
                if(!str.matches("[^:]*:[0-9]+\\?")) return;
                int p=str.indexOf(":");
                String ip=str.substring(0,p);
                int p2=str.indexOf("?");
                String port=str.substring(p+1,p2);
                String name="";
                if(result.indexOf("name")>=0){
                    name=result.substring(result.indexOf("name")+4+1,result.length());
                }
                Log.e("dfdf", "tttt4" + ip+" "+port+" "+name);
                // The statics are set before the layout switch below, and RequestActivityCamera
                // later sends mip and mport to CaptureCamrActivity.
                mip=ip;
                mport=port;
                mname=name;

                TextView textViewName=findViewById(R.id.textViewname);
                textViewName.setText(mname);
                TextView textYilian=findViewById(R.id.textyilianjie);
                textYilian.setVisibility(View.VISIBLE);

                // The regex allows nothing before the colon, so ":8080?name=X" stores an empty mip
                // and this takes the else branch, keeping the scan layout visible.
                if(!mip.equals("")) {
                    findViewById(R.id.firstlayout).setVisibility(View.GONE);
                    findViewById(R.id.secondlayout).setVisibility(View.VISIBLE);
                    TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
                    title.setVisibility(View.GONE);
                }else{
                    findViewById(R.id.firstlayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.secondlayout).setVisibility(View.GONE);
                    TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
                    title.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(actionBar!=null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blackbackground, null));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_mainpage);
            if(!mip.equals("")) {
                if(actionBar.getCustomView()!=null)
                if(actionBar.getCustomView().findViewById(R.id.textViewtitle)!=null) {
                    TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
                    title.setVisibility(View.GONE);
                }
            }else{
                if(actionBar.getCustomView()!=null)
                if(actionBar.getCustomView().findViewById(R.id.textViewtitle)!=null) {
                    TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
                    title.setVisibility(View.VISIBLE);
                    title.setText("请对准二维码");
                }
            }

            ImageButton ib=actionBar.getCustomView().findViewById(R.id.setting);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MainApplication.mActy, ActivitySetting.class);
                    MainApplication.mActy.startActivity(it);
                }
            });
        }
    }

    /**
     * Acts only on RESULT_OK with a non-null data intent, so a refused capture does nothing. The
     * service receives resultCode as "code" and the whole intent as "data". SINGLE_TOP keeps a
     * state screen already on top from being stacked again.
     */
    void handleEncoderResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK && data != null){
            if(MainApplication.mActy!=null)
                MainApplication.mActy.runOnUiThread(()->{
                    Toast.makeText(MainApplication.mActy, "授权成功", Toast.LENGTH_SHORT).show();
                });
            Intent intent = new Intent(this, CaptrScreenService.class);
            intent.putExtra("code",resultCode);
            intent.putExtra("data",data);
            startService(intent);
            Intent it=new Intent(MainApplication.mActy,CaptrScrnStateActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MainApplication.mActy.startActivity(it);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        mip="";
        mport="";
        mname="";
    }

    /**
     * show() comes before window.setContentView so that the custom layout replaces the dialog's
     * content; setCancelable(false) means only the two buttons can close it. If the window is null
     * the method returns and no buttons are wired.
     */
    private void startDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (null == window) {
            return;
        }
        window.setContentView(R.layout.activity_first_yinsi);
        window.setGravity(Gravity.CENTER);


        TextView tv_content = window.findViewById(R.id.tv_content);
        TextView tv_cancel = window.findViewById(R.id.tv_cancel);
        TextView tv_agree = window.findViewById(R.id.tv_agree);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append("    感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n 2. 约定我们的限制责任、免责条款;\n 3.其他以颜色或加粗进行标识的重要条款。\n如您对以上协议有任何疑问，可通过人工客服或发邮件至contact@mail.example与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!");
        Activity activity=this;
        // Character ranges 66–72 and 73–79 of the text become links. The first opens the
        // privacy_policy string resource and the second the user_agreement resource, each parsed
        // as HTML into a cancelable dialog using the activity_regulations layout, whose tv_guanbi
        // closes it.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Spanned htmlString;
                htmlString= Html.fromHtml(getResources().getString(R.string.privacy_policy), Html.FROM_HTML_MODE_LEGACY);
                Log.e("","");

                final AlertDialog alertDialog_ = new AlertDialog.Builder(activity).create();
                alertDialog_.show();
                alertDialog_.setCancelable(true);
                Window window = alertDialog_.getWindow();
                if (null == window) {
                    return;
                }
                window.setContentView(R.layout.activity_regulations);
                window.setGravity(Gravity.CENTER);

                TextView tv_content = window.findViewById(R.id.tv_content);
                tv_content.setText(htmlString, TextView.BufferType.SPANNABLE);

                TextView guanbi =window.findViewById(R.id.tv_guanbi);
                guanbi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog_.cancel();
                    }
                });
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Both links use the gaoqing color with no underline, so they stand out from the
                // body only by color.
                ds.setColor(getResources().getColor(R.color.gaoqing));
                ds.setUnderlineText(false);
            }
        },66,72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Spanned htmlString;
                htmlString= Html.fromHtml(getResources().getString(R.string.user_agreement), Html.FROM_HTML_MODE_LEGACY);
                Log.e("","");

                final AlertDialog alertDialog_ = new AlertDialog.Builder(activity).create();
                alertDialog_.show();
                alertDialog_.setCancelable(true);
                Window window = alertDialog_.getWindow();
                if (null == window) {
                    return;
                }
                window.setContentView(R.layout.activity_regulations);
                window.setGravity(Gravity.CENTER);

                TextView tv_content = window.findViewById(R.id.tv_content);
                tv_content.setText(htmlString, TextView.BufferType.SPANNABLE);

                TextView guanbi =window.findViewById(R.id.tv_guanbi);
                guanbi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog_.cancel();
                    }
                });
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.gaoqing));
                ds.setUnderlineText(false);
            }
        },73,79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans and
        // the links could not be clicked.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // Declining closes the dialog and finishes the activity without reaching InitView, so no
        // buttons are wired. Since firstEnter is not set false here, the next launch shows the
        // dialog again.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp=activity.getSharedPreferences("self",MODE_PRIVATE);
                sp.edit().putBoolean("firstEnter",true);
                sp.edit().commit();

                alertDialog.cancel();
                finish();
            }
        });
        // Agreeing stores firstEnter as false, which makes CheckYinsi skip the dialog later, then
        // closes it and wires the main screen.
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp=activity.getSharedPreferences("self",MODE_PRIVATE);
                sp.edit().putBoolean("firstEnter",false).apply();
                sp.edit().commit();

                alertDialog.cancel();
                InitView();
            }
        });
    }
}
