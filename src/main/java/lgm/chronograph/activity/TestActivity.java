/*
 * Runs a chronograph test screen: a three-page pager of test fragments, a set of toolbar buttons,
 * and a bound SppService whose broadcasts report connection changes and deliver data strings.
 * onCreate registers the broadcast receiver, then binds the service; once it is bound,
 * onServiceConnected initialises it and starts the connect flow straight away. Data strings are
 * parsed in onSppDataChanged and written into the working test record (list id 0, speed rows with
 * pid 0) through DataList, Speed or direct SQLite updates. After each change, only the page
 * currently shown is refreshed. Save and clear act on that same working record, and the screen is
 * kept on for a limited time after each resume.
 */
package lgm.chronograph.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.Toast;

import lgm.chronograph.R;
import lgm.chronograph.adapter.TestFragmentPagerAdapter;
import lgm.chronograph.db.Config;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Db;
import lgm.chronograph.db.Speed;
import lgm.chronograph.fragment.Test1Fragment;
import lgm.chronograph.fragment.Test2Fragment;
import lgm.chronograph.fragment.Test3Fragment;
import lgm.chronograph.service.SppService;
import lgm.chronograph.unit.Common;

public class TestActivity extends FragmentActivity {
    /**
     * Log tag used by onSppDataChanged when it logs each received string.
     */
    private String TAG="TestActivity";
    /**
     * When true, startTest clears the working record and starts TestThread, which feeds a canned
     * batch string after ten seconds; when false, startTest does nothing.
     */
    private boolean isdebug=false;

    private ViewPager pager;
    private TestFragmentPagerAdapter pagerAdapter;
    private ImageButton btnConnect,btnDel,btnSave,btnTest,btnData,btnSetting;
    private SppService mSppService;
    /**
     * 5*60*1000 = 300000 ms, so the screen stays forced on for five minutes after each onResume.
     */
    private int screenonTime=5*60*1000;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Clearing FLAG_KEEP_SCREEN_ON lets the system turn the screen off again once the timeout set
	 * in onResume has passed.
	 */
	private Runnable mRunnableScreenON = new Runnable() {
		@Override
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingActivity.initConfig(this);
        setContentView(R.layout.activity_test);

        initViews();
        initEvents();

        // The receiver is registered before the bind, but onReceive drops every broadcast until
        // onServiceConnected has set mSppService.
        registerReceiver(mSppUpdateReceiver, makeSppUpdateIntentFilter());
        Intent gattServiceIntent = new Intent(this, SppService.class);
        // BIND_AUTO_CREATE starts the service if needed; mSppService stays null until
        // onServiceConnected runs.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // Only has an effect when isdebug is true.
        startTest();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then unbind and unregister share one try, so an exception
        // from unbindService also skips unregisterReceiver; the exception is only printed.
        try {
			super.onDestroy();
			unbindService(mServiceConnection);
			unregisterReceiver(mSppUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
    protected void onResume(){
        super.onResume();
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Removing any pending runnable before posting restarts the five-minute timer on every
		// resume instead of stacking several timers.
		mHandler.removeCallbacks(mRunnableScreenON);
		mHandler.postDelayed(mRunnableScreenON,screenonTime);
    }

	@Override
    protected void onPause(){
        super.onPause();
		// Cancels the pending timeout and clears the flag at once, so a paused activity never
		// holds the screen on.
		mHandler.removeCallbacks(mRunnableScreenON);
		getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the Bluetooth enable request from onBtnConnectClick; if the user cancels it,
        // the activity closes.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 2) {
            //设备蓝牙地址
            if (resultCode == 2) {
                // Code 2 is ScanActivity; only result code 2 with a non-empty static
                // ScanActivity.mAddress starts a connection, and any other result is ignored.
                if(!ScanActivity.mAddress.equals("")) {
                    mSppService.connect(ScanActivity.mAddress);
                    showProgressDialog(getResources().getString(R.string.connecting) + "...");
                }
            }
        }
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        // With three pages and a limit of 2, every page stays within reach of the current one, so
        // all three fragments stay created.
        pager.setOffscreenPageLimit(2);//预先加载左右页面
        pagerAdapter = new TestFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);

        btnConnect=(ImageButton) findViewById(R.id.btn_connect);
        btnDel=(ImageButton) findViewById(R.id.btn_del);
        btnSave=(ImageButton) findViewById(R.id.btn_save);
        btnTest=(ImageButton) findViewById(R.id.btn_test);
        btnData=(ImageButton) findViewById(R.id.btn_data);
        btnSetting=(ImageButton) findViewById(R.id.btn_setting);
    }

    private void initEvents() {
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnConnectClick();
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDelClick();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSaveClick();
            }
        });
        // Data changes refresh only the page visible at that moment, so selecting a page refreshes
        // it to pick up anything it missed.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int i) { updateCurrentUI(); }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestActivity.this, ListActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
		btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestActivity.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    //连接事件
    private void onBtnConnectClick() {
        // If Bluetooth is off, the system enable request goes out with code 1 and onActivityResult
        // handles the answer.
        if (!mSppService.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            // While connected the button only offers to close the link. Otherwise it offers the
            // stored address or, when none is stored, opens the scan screen.
            if (mSppService.getState() == SppService.STATE_CONNECTED) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_confirm)).setMessage(getString(R.string.dialog_message_disconnect))
                        .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.disconnect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mSppService.close();
                    }
                }).setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else {
                // An empty string means no address has been stored yet; saveLastAddress stores one
                // after each successful connection.
                final String address=getLastAddress();
                if(address.equals(""))
                {
                    Intent intent = new Intent(this, ScanActivity.class);
                    startActivityForResult(intent, 2);
                }else
                {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_connect)).setCancelable(true) .setMessage(getString(R.string.dialog_message_connect))
                            .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.connect), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The progress dialog stays open until a connected, failed or
                            // disconnected broadcast closes it.
                            mSppService.connect(address);
                            showProgressDialog(getString(R.string.connecting));
                        }
                    }).setNegativeButton(getString(R.string.search), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(TestActivity.this, ScanActivity.class);
                            startActivityForResult(intent, 2);
                        }
                    }).show();
                }
            }
        }
    }

    private void onBtnDelClick() {
        // Confirming clears the working record and shows a toast; cancelling does nothing.
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_message_clear))
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                clearTestData(true);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void onBtnSaveClick() {
        //是否有数据
        int c= Speed.getTrueCount(this,0);
        if(c==0)
        {
            Toast.makeText(this, getString(R.string.toast_test_empty), Toast.LENGTH_LONG).show();
            return;
        }
        // Record 0 is the working test, the same row that incoming data updates.
        DataList dl= DataList.get(this,0);
        //是否已保存过
        if(dl.save>0)
        {
            Toast.makeText(this, getString(R.string.toast_saved), Toast.LENGTH_LONG).show();
            return;
        }
        //是否输入备注
        if(dl.note.equals(""))
        {
            Toast.makeText(this, getString(R.string.toast_note_empty), Toast.LENGTH_LONG).show();
            return;
        }
        //是否填写子弹信息
        if(dl.bullet_caliber==0f || dl.bullet_weight==0f)
        {
            Toast.makeText(this, getString(R.string.toast_bullet_empty), Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_confirm))
                .setMessage(getString(R.string.dialog_message_save))
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Save runs before clear, and clear only after a successful save. clearTestData then
                // puts the save button back to its normal image, which saveTestData had just
                // switched to the disabled one.
                if(saveTestData(true)) clearTestData(false);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Resets the working record, restores the normal save image and refreshes the visible page;
     * showToast is false when it is called as a side step of another action.
     */
    private void clearTestData(boolean showToast)
    {
        DataList.clear0(this);
        btnSave.setBackgroundResource(R.drawable.save);
        updateCurrentUI();
        if(showToast) Toast.makeText(this,getString(R.string.clear_success), Toast.LENGTH_LONG).show();
    }

    /**
     * DataList.save0 returns an id, and only a value above 0 counts as success. For example, 0
     * gives the failure toast, leaves the button image unchanged and returns false.
     */
    private boolean saveTestData(boolean showToast)
    {
        int id=DataList.save0(this);
        if(id>0)
        {
            if(showToast) Toast.makeText(this,getString(R.string.save_success), Toast.LENGTH_LONG).show();
            btnSave.setBackgroundResource(R.drawable.save_disabled);
        }
        else
            if(showToast) Toast.makeText(this,getString(R.string.save_fail), Toast.LENGTH_LONG).show();
        return id>0;
    }

    /**
     * Closes the dialog opened when the connection started and shows the Bluetooth icon as
     * disconnected.
     */
    private void onSppConnectFails() {
        Toast.makeText(this, getString(R.string.connect_fails), Toast.LENGTH_LONG).show();
        closeProgressDialog();
        btnConnect.setBackgroundResource(R.drawable.ble_disabled);
    }

    /**
     * Stores the connected address so the next connect click offers it, then empties the working
     * record so a new session starts without old readings.
     */
    private void onSppConnected() {
        Toast.makeText(this, getString(R.string.connect_success), Toast.LENGTH_LONG).show();
        closeProgressDialog();
        saveLastAddress(mSppService.getAddress());
        btnConnect.setBackgroundResource(R.drawable.ble);
        clearTestData(false);
    }

    /**
     * Closes any open connecting dialog and shows the Bluetooth icon as disconnected.
     */
    private void onSppDisconnected() {
        Toast.makeText(this, getString(R.string.disconnected), Toast.LENGTH_LONG).show();
        closeProgressDialog();
        btnConnect.setBackgroundResource(R.drawable.ble_disabled);
    }

    /**
     * Accepts three forms: a single shot starting with "*", a full batch starting with "u", and
     * the bare error codes "1e/" and "2e/". Anything else only shows a toast.
     */
    private void onSppDataChanged(String data) {
        Log.i(TAG,"onReceive: 接收数据="+data);
        DataList dl= DataList.get(this,0);
        // A saved working record is cleared first, so new data starts a new test instead of
        // changing the saved one.
        if(dl.save>0) clearTestData(false);
        if(data.startsWith("*"))
        {
            // Example "*t32s70/u05-252.9/": split drops the trailing empty part, giving
            // ["*t32s70", "u05-252.9"], so t=32, s=70, uindex=5, speed=252.9.
            String darr[]=data.split("/");
            if(darr.length!=2)
            {
                Toast.makeText(this, getString(R.string.data_error)+":"+data, Toast.LENGTH_LONG).show();
                return;
            }
            TS ts=parseTS(darr[0]);
            USpeed us=parseUSpeed(darr[1]);
            // A parse failure leaves speed or uindex at 0, so malformed parts are rejected here
            // along with any index outside 1..Config.speedSize.
            if(us.speed==0 || us.uindex<1 || us.uindex>Config.speedSize)
            {
                Toast.makeText(this, getString(R.string.data_error)+":"+data, Toast.LENGTH_LONG).show();
                return;
            }
            DataList.updateSpeed(this,0,us.speed);
            // Writes temperature, humidity and speed into the speed slot for that index in record
            // 0.
            Speed.update0(this,us.uindex,ts.t,ts.s,us.speed);
            updateCurrentUI();
            Toast.makeText(this, getString(R.string.single_test), Toast.LENGTH_LONG).show();
            //测试完成，自动保存
            if(us.uindex==Config.speedSize) saveTestData(true);
        }
        else if(data.startsWith("u"))
        {
            String darr[]=data.split("/");
            // A batch splits into exactly 33 parts: the speed fields first, the "*t..s.." part at
            // index 30, "v-" at index 31, and "r-" or "3e" at index 32.
            if(darr.length!=33)
            {
                Toast.makeText(this, getString(R.string.data_error) + ":" + data, Toast.LENGTH_LONG).show();
                return;
            }
            // Example from the debug batch: "*t32s29" gives t=32, s=29; "v-069.5" gives w=69.5;
            // "r-30.0" gives rps=30.0; a final "3e" instead sets both w and rps to -3.
            TS ts=parseTS(darr[30]);
            float w=0f;
            if(darr[31].startsWith("v-")) w= Common.getFloat(darr[31].replace("v-",""),0);
            float rps=0f;
            if(darr[32].equals("3e")) { w=-3f;rps=-3f;}
            else
            if(darr[32].startsWith("r-")) rps= Common.getFloat(darr[32].replace("r-",""),0);
            SQLiteDatabase db= Db.getInstance(this).getWritableDatabase();
            // All list and speed updates share one transaction; if an exception escapes before
            // setTransactionSuccessful, endTransaction in finally rolls every update back.
            db.beginTransaction();
            try {
                ContentValues cv=new ContentValues();
                cv.put("firing","1");
                cv.put("rps",""+rps);
                cv.put("speed",""+w);
                db.update("list",cv,"id=?",new String[]{"0"});
                // A part with a bad index shows a short toast and is skipped, but the remaining
                // parts are still written.
                for(int i=0;i<Config.speedSize;i++) {
                    USpeed us=parseUSpeed(darr[i]);
                    if(us.uindex<1 || us.uindex>Config.speedSize)
                    {
                        Toast.makeText(this, getString(R.string.data_error) + ":" + darr[i], Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    ContentValues cv1=new ContentValues();
                    cv1.put("temperature",""+ts.t);
                    cv1.put("humidity",""+ts.s);
                    cv1.put("speed",""+us.speed);
                    // The row is chosen by position i+1, not by the parsed uindex, which only
                    // serves as a range check; "u05-..." at position 4 writes slot 5.
                    db.update("speed",cv1,"pid=0 and uindex=?",new String[]{""+(i+1)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            updateCurrentUI();
            // A batch is a complete test, so it is saved at once without the single-shot checks in
            // onBtnSaveClick.
            saveTestData(true);
        }
        else if(data.equals("1e/") || data.equals("2e/"))
        {
            // The record speed is set to -1 for "1e/" and -2 for "2e/", an error is added to
            // record 0, and no speed slot changes.
            if(data.equals("1e/")) DataList.updateSpeed(this,0,-1f);
            else
            if(data.equals("2e/")) DataList.updateSpeed(this,0,-2f);
            DataList.addErr0(this);
            updateCurrentUI();
            Toast.makeText(this, getString(R.string.data_error)+":"+data, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_identify)+":"+data, Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * "*t32s70" loses "*t", becoming "32s70", then splits on "s" into ["32", "70"]; any other part
     * count leaves t and s at 0.
     */
    private TS parseTS(String str)
    {
        TS ts=new TS();
        String[] tsArr=str.replace("*t","").split("s");
        if(tsArr.length==2)
        {
            ts.t= Common.getFloat(tsArr[0],0);
            ts.s= Common.getFloat(tsArr[1],0);
        }
        return ts;
    }

    /**
     * Every "u" is removed before splitting on "-": "u05-252.9" becomes ["05", "252.9"]; any other
     * part count leaves both fields at 0.
     */
    private USpeed parseUSpeed(String str)
    {
        USpeed us=new USpeed();
        String[] usArr=str.replace("u","").split("-");
        if(usArr.length==2)
        {
            us.uindex= Common.getInt(usArr[0],0);
            us.speed= Common.getFloat(usArr[1],0);
        }
        return us;
    }

    /**
     * These four action strings must match the ones compared in mSppUpdateReceiver, or the
     * broadcasts are never delivered or never handled.
     */
    private static IntentFilter makeSppUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lgm.spp.ACTION_CONNECT_FAILS");
        intentFilter.addAction("lgm.spp.ACTION_CONNECTED");
        intentFilter.addAction("lgm.spp.ACTION_DISCONNECTED");
        intentFilter.addAction("lgm.spp.ACTION_DATA_CHANGED");
        return intentFilter;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mSppService = ((SppService.LocalBinder) service).getService();
            // If init fails, a toast is shown and the activity closes; otherwise the connect flow
            // starts at once, without waiting for a button click.
            if (!mSppService.init()) {
                Toast.makeText(TestActivity.this, getString(R.string.ble_init_fail), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            //扫描，然后连接
            onBtnConnectClick();
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Losing the service closes the activity, since every button path relies on
            // mSppService.
            finish();
        }
    };

    private final BroadcastReceiver mSppUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before binding completes are dropped.
            if (mSppService == null) return;
            final String action = intent.getAction();
            if (action.equals("lgm.spp.ACTION_CONNECT_FAILS")) {onSppConnectFails();}
            else if (action.equals("lgm.spp.ACTION_CONNECTED")) {onSppConnected();}
            else if (action.equals("lgm.spp.ACTION_DISCONNECTED")) {onSppDisconnected();}
            else if (action.equals("lgm.spp.ACTION_DATA_CHANGED")) {onSppDataChanged(intent.getStringExtra("DATA"));}
        }
    };

    private ProgressDialog mProgressDialog = null;
    private void showProgressDialog(String title) {
        // Any previous dialog is dismissed first, so only one is shown and the reference never
        // points to a dialog that is already gone.
        closeProgressDialog();
        mProgressDialog = ProgressDialog.show(this, "", title);
    }
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private String getLastAddress() {
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        // Reads private preferences file "setting", key "last_address", with "" as the default
        // when nothing is stored.
        return settings.getString("last_address", "");
    }
    private void saveLastAddress(String address) {
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor settings_editor = settings.edit();
        settings_editor.putString("last_address", address);
        // commit writes synchronously, so the address is stored before the next click can read it.
        settings_editor.commit();
    }

    private void updateCurrentUI()
    {
        // Casts by position assume the adapter orders pages as Test1, Test2, Test3; any other
        // index refreshes nothing.
        int index=pager.getCurrentItem();
        if(index==0) {
            Test1Fragment fragment = (Test1Fragment) pagerAdapter.getItem(index);
            fragment.updateUI();
        }
        else
        if(index==1) {
            Test2Fragment fragment = (Test2Fragment) pagerAdapter.getItem(index);
            fragment.updateUI();
        }
        else
        if(index==2) {
            Test3Fragment fragment = (Test3Fragment) pagerAdapter.getItem(index);
            fragment.updateUI();
        }
    }

    /**
     * t and s are written to the temperature and humidity columns; both stay 0 when parseTS cannot
     * split its input.
     */
    class TS
    {
        public float t=0f,s=0f;
    }

    /**
     * Slot number and speed parsed from one "uNN-value" part; both stay 0 on a malformed part.
     */
    class USpeed
    {
        public int uindex=0;
        public float speed=0f;
    }

    private void startTest()
    {
        if(isdebug)
        {
            clearTestData(false);
            TestThread thread=new TestThread();
            thread.start();
        }
    }

    /**
     * Sends single-shot strings, with "1e/" and "2e/" mixed in, from the calling thread; each goes
     * to the UI thread and is followed by a 1.5 s sleep.
     */
    private void test1() {
        final String arr[]={
                "*t32s70/u01-052.9/"
                ,"*t32s70/u02-059.9/"
                ,"*t32s70/u03-042.9/"
                ,"*t32s70/u04-052.9/"
                ,"1e/"
                ,"*t32s70/u05-252.9/"
                ,"*t32s70/u06-052.1/"
                ,"*t32s70/u07-052.9/"
                ,"*t32s70/u08-052.9/"
                ,"*t32s70/u09-052.9/"
                ,"*t32s70/u10-052.9/"
                ,"*t32s70/u11-052.6/"
                ,"*t32s70/u12-252.9/"
                ,"*t32s70/u13-052.9/"
                ,"*t32s70/u14-052.9/"
                ,"*t32s70/u15-052.9/"
                ,"*t32s70/u16-047.9/"
                ,"*t32s70/u17-052.9/"
                ,"2e/"
                ,"*t32s70/u18-052.9/"
                ,"*t32s70/u19-057.9/"
                ,"*t32s70/u20-052.9/"
                ,"*t32s70/u21-052.9/"
                ,"*t32s70/u22-052.9/"
                ,"*t32s70/u23-052.9/"
                ,"*t32s70/u24-092.9/"
                ,"*t32s70/u25-052.9/"
                ,"*t32s70/u26-052.9/"
                ,"*t32s70/u27-052.9/"
                ,"*t32s70/u28-072.9/"
                ,"2e/"
                ,"*t32s70/u29-058.5/"
                ,"*t32s70/u30-089.3/"
        };
        for(final String str:arr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSppDataChanged(str);
                }
            });
            // The sleep blocks the calling thread, so this loop must run on a worker such as
            // TestThread, never on the UI thread.
            SystemClock.sleep(1500);
        };
    }

    /**
     * Sends one full batch string ending in "r-30.0", so the record keeps a real rps value.
     */
    private void test2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSppDataChanged("u01-052.9/u02-059.9/u03-042.9/u04-052.9/u05-252.9/u06-052.1/u07-052.9/u08-052.9/u09-052.9/u10-052.9/u11-052.6/u12-252.9/u13-052.9/u14-052.9/u15-052.9/u16-047.9/u17-052.9/u18-052.9/u19-057.9/u20-052.9/u21-052.9/u22-052.9/u23-052.9/u24-092.9/u25-052.9/u26-052.9/u27-052.9/u28-072.9/u29-058.5/u30-089.3/*t32s29/v-069.5/r-30.0/");
            }
        });
    }

    /**
     * Like test1 but stops after slot 16, leaving the test incomplete so no automatic save
     * happens.
     */
    private void test3() {
        final String arr[]={
                "*t32s70/u01-052.9/"
                ,"*t32s70/u02-059.9/"
                ,"*t32s70/u03-042.9/"
                ,"*t32s70/u04-052.9/"
                ,"1e/"
                ,"*t32s70/u05-252.9/"
                ,"*t32s70/u06-052.1/"
                ,"*t32s70/u07-052.9/"
                ,"*t32s70/u08-052.9/"
                ,"*t32s70/u09-052.9/"
                ,"*t32s70/u10-052.9/"
                ,"*t32s70/u11-052.6/"
                ,"*t32s70/u12-252.9/"
                ,"*t32s70/u13-052.9/"
                ,"*t32s70/u14-052.9/"
                ,"*t32s70/u15-052.9/"
                ,"*t32s70/u16-047.9/"
        };
        for(final String str:arr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSppDataChanged(str);
                }
            });
            SystemClock.sleep(1500);
        };
    }

    /**
     * Same batch as test2 but ending in "3e", which drives the branch that stores -3 for both
     * speed and rps.
     */
    private void test4() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSppDataChanged("u01-052.9/u02-059.9/u03-042.9/u04-052.9/u05-252.9/u06-052.1/u07-052.9/u08-052.9/u09-052.9/u10-052.9/u11-052.6/u12-252.9/u13-052.9/u14-052.9/u15-052.9/u16-047.9/u17-052.9/u18-052.9/u19-057.9/u20-052.9/u21-052.9/u22-052.9/u23-052.9/u24-092.9/u25-052.9/u26-052.9/u27-052.9/u28-072.9/u29-058.5/u30-089.3/*t32s29/v-069.5/3e/");
            }
        });
    }

    /**
     * Waits ten seconds before sending the batch; debug mode runs only test4.
     */
    public class TestThread extends Thread
    {
        @Override
        public void run() {
            SystemClock.sleep(10000);
            test4();
        }
    }

}
