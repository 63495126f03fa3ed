/*
 * A WebView that loads a whiteboard page bundled in the app assets and bridges it to Java. Public
 * methods become calls on the page's WIS object or its window hooks, and two injected objects let
 * the page script report events and issue document and sync requests. Call InitWIS first to store
 * the context and document id and install the clients, then call Init to load the page, set up
 * JSRequest and inject the bridges. When the page navigates to a URL containing "wsconnect", the
 * topic and subKey are read from it and an MQTT session is opened through DMS, whose messages and
 * connection loss are relayed back into the page. The page total and current page, kept from page
 * change reports, bound the navigation warnings and the last page jump, and every page event
 * reaches the app through one registered WISCallback as an integer code plus a string.
 */
package com.draremex.wislib.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draremex.wislib.Interface.WISCallback;
import com.draremex.wislib.util.JSRequest;
import com.aodianyun.dms.android.DMS;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class WISView extends WebView {
    /**
     * Draw modes that SetDrawType accepts; any other string is ignored there, and setEraser
     * selects the last one.
     */
    public final static String drawType1 = "custom";
    public final static String drawType2 = "rect";
    public final static String drawType3 = "text";
    public final static String drawType4 = "clear";

    /**
     * Event codes the notify methods below hand to WISCallback.onEventCallback, each paired with a
     * string payload; 2000 to 2006 cover setup, users, connection and document load, and 3007 to
     * 3010 cover pages, the doc list and HTTP errors.
     */
    public final static int WIS_INTI_SUCCESS        = 2000;
    public final static int WIS_INIT_FAILED         = 2001;
    public final static int WIS_UPDATE_USER         = 2002;
    public final static int WIS_ON_CONNECT          = 2003;
    public final static int WIS_ON_RECONNECT        = 2004;
    public final static int WIS_ON_CONNECT_CLOSE    = 2005;
    public final static int WIS_ON_DOC_LOAD         = 2006;
    public final static int WIS_ON_PAGE_CHANGE      = 3007;
    public final static int WIS_ON_PAGE_WARNING     = 3008;
    public final static int WIS_ON_GET_DOC_LIST     = 3009;
    public final static int WIS_ON_HTTP_RESPONSE_ERROR     = 3010;


    /**
     * Single listener slot; every notify method checks it for null, so events raised before
     * registerCallback, or after null is passed to it, are dropped.
     */
    private WISCallback WisCallback_ = null;
    private List<Map<String, Object>> doc_list;
    /**
     * Document id given to InitWIS; it is sent to the page each time a load finishes and is used
     * as the wisId when a document is chosen.
     */
    private String wisId_;
    /**
     * topic_ and subKey_ are parsed from the latest wsconnect URL; topic_ also names the presence
     * topic and the "_C" companion topic.
     */
    private String subKey_;
    private String topic_;
    private Context mActivityContext;
    /**
     * Number of wsconnect URLs handled so far; once it is non-zero, the next URL tears down the
     * previous session first.
     */
    private int connCounts = 0;
    /**
     * Total pages and current page, both 1-based, stay at 1 until the page reports otherwise
     * through onPageChange.
     */
    private int ipage_num = 1;
    private int icur_page = 1;
    private int FontSize_;
    private String Color_;
    private int LineWidth_;
    /**
     * Last file name given to setCurFileName; it starts empty, so a first call with "" counts as
     * unchanged.
     */
    private String sPreFileName="";
    private boolean bDocChanged=false;
    //set the filename of the cur doc
    public void setCurFileName(String filename)
    {
        // Repeated calls for the same file report no change; e.g. "a.pdf" then "a.pdf" gives true,
        // then false, and the flag keeps that value until the next call.
        if(sPreFileName.equals(filename))
        {
            bDocChanged = false;
        }
        else
        {
            bDocChanged = true;
            sPreFileName = filename;
        }
    }
    public void setPageNum(int num)
    {
        // The stored total is the bound NextPage checks against and the page LastPage jumps to.
        ipage_num = num;
        JSONObject PageInfo = null;
        try {
             PageInfo = new JSONObject();
            PageInfo.put("total", ipage_num);
            PageInfo.put("page", icur_page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("syncPageNum", Integer.toString(ipage_num));
    }
    public void setCurPage(int curPage)
    {
        // The stored page is what NextPage and PrePage test before they send their command.
        icur_page = curPage;
        JSONObject PageInfo = null;
        try {
            PageInfo = new JSONObject();
            PageInfo.put("total", ipage_num);
            PageInfo.put("page", icur_page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("syncCurPage", Integer.toString(icur_page));
    }
    /**
     * Each notify method forwards a fixed code and a string to the registered callback if there is
     * one; here the payload is the literal "success".
     */
    public void notify_wisSuccess()
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_INTI_SUCCESS,"success");
    }
    public void notify_wisFailure(String failure)
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_INIT_FAILED,failure);
    }
    public void notify_updateUser(int user)
    {
        // The user value is sent as decimal text, e.g. 3 becomes "3".
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_UPDATE_USER,Integer.toString(user));
    }
    public void notify_onConnect()
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_CONNECT,"onConnect");
    }
    public void notify_onReconnect()
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_RECONNECT,"onReconnect");
    }
    public void notity_onConnectClose()
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_CONNECT_CLOSE,"onConnectClose");
    }
    public void notify_onDocLoad(String docInfo)
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_DOC_LOAD, docInfo);
    }
    public void notify_DocPageChange(String pageInfo)
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_PAGE_CHANGE, pageInfo);
    }
    public void notify_DocPageWarning(String pageInfo)
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_PAGE_WARNING, pageInfo);
    }
    public void notify_GetDocList(String docListInfo)
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_GET_DOC_LIST, docListInfo);
    }
    public void notify_HttpResponseError(String error)
    {
        if(WisCallback_!=null)
            WisCallback_.onEventCallback(WISView.WIS_ON_HTTP_RESPONSE_ERROR, error);
    }
    public WISView(Context context)
    {
        super(context);
    }
    public WISView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WISView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public  WISView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr);
    }


	public  void registerCallback(WISCallback callback)
	{
		// Replaces any earlier callback; only one listener is kept.
		WisCallback_ = callback;
	}

    /**
     * Unsubscribes the main and presence topics built from the current topic_, then disconnects.
     * Each step is asynchronous and its outcome is only logged; an MqttException thrown while
     * issuing one step skips the steps after it.
     */
    public void Disconnect() {
        try {
            DMS.unsubscribe(topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("unsubscribe", "sucess");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("unsubscribe", "failed");
                }
            });
            DMS.unsubscribe("__present__" + topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("unsubscribe", "sucess");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("unsubscribe", "failed");
                }
            });

            DMS.disconnect( new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("Disconnect", "success");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("Disconnect", "failed");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the MQTT session for the current subKey_ and topic_, with subKey_ passed as both
     * string arguments of DMS.init. Incoming messages go to the page's __onMessageArrived, and
     * connection loss goes to __onClose.
     */
    protected void InitDMS()
    {
        DMS.init( mActivityContext,  subKey_,  subKey_, new MqttCallback() {
            public void connectionLost(Throwable throwable){
                JSOnClose();
            }
            public void messageArrived(String s, MqttMessage mqttMessage) throws Exception{
                JsOnMessage(s, mqttMessage.toString());
            }
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken){
            }

        });
        try{
            // Subscribing waits for connect success so that it runs on a live connection; the page
            // then gets a fresh client id made of "ws2-portable-" followed by a random UUID.
            DMS.connect(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                Log.i("connect dms success", " ");
                                SubscribeTopic();

                                String uuid = "ws2-portable-" + UUID.randomUUID();
                                JSConnectSuc(uuid);
                            }
                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                Log.i("failed", throwable.toString());
                            }
                        }
            );
            // Runs right after connect is issued, without waiting for its result, so the page's
            // __onReconnect hook fires on every InitDMS call, first connections included.
            JSReconnect();
        }catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /**
     * Subscribes to three topics derived from topic_: the topic itself, "__present__" plus the
     * topic, and the topic plus "_C"; e.g. "room1" gives "room1", "__present__room1" and
     * "room1_C". Each subscribe is independent and asynchronous.
     */
    protected void  SubscribeTopic(){
        try {
            DMS.subscribe(topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("success1","-----");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Toast.makeText(mActivityContext, "subcribe topic falied", Toast.LENGTH_SHORT);
                }
            });
            DMS.subscribe("__present__"+topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("success2","-----");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Toast.makeText(mActivityContext, "subcribe topic falied", Toast.LENGTH_SHORT);
                }
            });
            DMS.subscribe(topic_ + "_C", new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("success3","-----");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Toast.makeText(mActivityContext, "subcribe topic falied", Toast.LENGTH_SHORT);
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
            Toast.makeText(mActivityContext, e.toString(), Toast.LENGTH_SHORT);
        }
    }

	/**
	 * Loads the bundled index.html and wires up JSRequest and the script bridges; call it after
	 * InitWIS, because InitHttpRequest and RegisterJSFunction read the context that InitWIS
	 * stores.
	 */
	public void Init(String SpaceId, String Secert)
	{
		InitHttpRequest();
        loadUrl("file:///android_asset/index.html");
        // Only exact empty strings skip the access setup; a null id or secret does not equal ""
        // and is passed on to InitAccess.
        if("".equals(SpaceId) || "".equals(Secert)){}
        else{
            JSRequest.InitAccess(SpaceId, Secert);
        }
        RegisterJSFunction();
	}

	/**
	 * Must run before the page loads, so that the WebViewClient below catches the wsconnect
	 * navigation and the end of the load.
	 */
	public void InitWIS(Context context, String wisId)
	{
		mActivityContext = context;
		wisId_ = wisId;
        WebSettings webSettings = this.getSettings();
        // Script must be on, because every command here is a JavaScript call into the page.
        webSettings.setJavaScriptEnabled(true);

        // Remote WebView debugging is switched on from KitKat, the first level that has this
        // static setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        setWebChromeClient(new WebChromeClient() {
        });
        setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A wsconnect navigation is consumed here and never loaded; any other URL returns
				// false so the WebView loads it normally.
				if (url.contains("wsconnect")) {
                    Log.i("OverrideUrlLoading", url);
                    // Splits on either marker, so "x/wsconnect?a=1&topic=room1&subKey=k9" yields
                    // ["x/wsconnect?a=1", "room1", "k9"]. The topic must come before subKey and
                    // both must be present, or indexing 1 or 2 throws.
                    String[] topic_sub = url.split("&topic=|&subKey=");
                    // The old topics are left on the old client, before the new ones replace them.
                    if(connCounts>=1)
                    {
                        Disconnect();
                    }
                    topic_ = topic_sub[1];
                    subKey_ = topic_sub[2];
                    Log.i("topic_subkey", topic_ +" " + subKey_);
					InitDMS();
					// The count rises only after the new session starts, so the first URL skips
					// Disconnect and every later one runs it.
					connCounts = connCounts + 1;
					return true;
				}
				return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, so each reload of the page is handed the
				// document id again.
				JsInitWIS();
            }
        });
	}

    protected void InitHttpRequest()
    {
        JSRequest.Init(mActivityContext, this);
    }

	public void requestDocList(int request_id,int page)
	{
		// Delegates to JSRequest; no result is returned here.
		JSRequest.do_DocList(request_id,page);
	}
    public void setDocList(String doc_list)
    {
        // Forwards the list text unchanged to the callback under WIS_ON_GET_DOC_LIST.
        notify_GetDocList(doc_list);
    }

    public void chooseDoc(String doc_id)
    {
        Log.i("chooseDoc", doc_id);
        // Goes through JSRequest with the stored wisId_, unlike ChoseDoc, which calls the page
        // script directly.
        JSRequest.do_ChoseDoc(wisId_, doc_id);
    }
    /*
		pages functions
	 */
	public void NextPage()
	{
        Log.i("NextPage", "-----");
        // The warning fires when the view is already on the last page, e.g. page 5 of 5 since 6 >
        // 5; WIS.NextPage is still sent afterwards, leaving the limit to the page script.
        if(icur_page +1 > ipage_num)
        {
            try {
                JSONObject PageWarning = new JSONObject();
                PageWarning.put("code", "next_page");
                PageWarning.put("content", "已经超出了最后一页!");
                notify_DocPageWarning(PageWarning.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // evaluateJavascript exists only from KitKat on; older levels run the same call through a
        // javascript: URL, and every command method below repeats this split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.NextPage()",null);
        }
        else{
            loadUrl("javascript:WIS.NextPage()");
        }
	}

    public void FirstPage()
    {
        Log.i("FirstPage", "---------");
        // Builds "javascript:WIS.ToPage(1)".
        int wis_page_num = 1;
        String cmd_oper = "";
        cmd_oper = "(" + wis_page_num + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.ToPage"+cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.ToPage"+cmd_oper);
        }
    }

    public void LastPage()
    {
        Log.i("LastPage", "---------------");
        // Uses the total last reported through onPageChange, e.g. 12 gives WIS.ToPage(12); before
        // any report it is 1.
        int wis_page_num = ipage_num;
        String cmd_oper = "";
        cmd_oper = "(" + wis_page_num + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.ToPage"+cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.ToPage"+cmd_oper);
        }
    }
    
	public void PrePage()
	{
		Log.i("PrePage", "-----");
        // True only on page 1 or lower, e.g. 1 - 1 = 0; as with NextPage, the command is sent
        // either way.
        if(icur_page -1 <= 0)
        {
            try {
                JSONObject PageWarning = new JSONObject();
                PageWarning.put("code", "pre_page");
                PageWarning.put("content", "已经超出了第一页!");
                notify_DocPageWarning(PageWarning.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.PrevPage()", null);
        }    else{
            loadUrl("javascript:WIS.PrevPage()");
        }
	}

	public void ToPage(int page)
	{
		// The page number is passed as given, with no range check here; e.g. 4 becomes
		// WIS.ToPage(4).
		Log.i("ToPage", Integer.toString(page));
		String cmd_oper = "";
        cmd_oper = "(" + page + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.ToPage"+cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.ToPage"+cmd_oper);
        }
	}

	public void SetFontSize(int size)
	{
		Log.i("SetFontSize", Integer.toString(size));
        // The size is kept in FontSize_ and sent as WIS.FontSize(size), e.g. WIS.FontSize(16).
        FontSize_ = size;
		String cmd_oper = "";
        cmd_oper = "(" + size + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.FontSize"+cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.FontSize"+cmd_oper);
        }
	}

	public void SetColor(String color)
	{
		Color_ = color;
		String cmd_oper = "";
        // quote makes a valid JS string literal with escapes, e.g. #ff0000 becomes "#ff0000"
        // inside WIS.Color(...).
        cmd_oper = "(" + JSONObject.quote(color) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.Color" + cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.Color" + cmd_oper);
        }
	}

	public void  SetDrawType(String type)
	{
        String cmd_oper = "";
        // The value is wrapped in single quotes without escaping; the switch lets only the four
        // draw type constants through, so any other string sends nothing.
        cmd_oper = String.format("('%s')",type);
        switch (type){
            case drawType1:
            case drawType2:
            case drawType3:
            case drawType4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.evaluateJavascript("javascript:WIS.SetDrawType" + cmd_oper, null);
                }else{
                    loadUrl("javascript:WIS.SetDrawType" + cmd_oper);
                }
                break;
        }
    }
    public void setEraser(){
        // Erasing uses the "clear" draw type, not Clear(), which calls WIS.Clear instead.
        SetDrawType(drawType4);
    }

	public void AllowDraw(boolean ballow)
	{
        if(ballow)
            Log.i("AllowDraw", "true");
        else
            Log.i("AllowDraw", "false");
		Log.i("ballow", "Map");
		// %b renders the flag as true or false, e.g. WIS.AllowDraw_Portable(true).
		String audoDraw = String.format("(%b)",ballow);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.evaluateJavascript("javascript:WIS.AllowDraw_Portable"+audoDraw, null);
        }else{
            loadUrl("javascript:WIS.AllowDraw_Portable"+audoDraw);
        }
	}

	public void SetLineWidth(int w)
	{
        String cmd_oper = "";
        // The width is sent as WIS.LineWidth(w) and is not kept in a field.
        cmd_oper = "(" + w + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.LineWidth"+cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.LineWidth"+cmd_oper);
        }
	}

	public void Clear()
	{
        String cmd_oper = "";
        // The format has no arguments, so the call is WIS.Clear().
        cmd_oper = String.format("()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.Clear"+cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.Clear"+cmd_oper);
        }
	}

	public void ChoseDoc(String docId)
	{
        String cmd_oper = "";
        // The id is quoted as a JS string literal, e.g. WIS.ChoseDoc("d1").
        cmd_oper = "(" + JSONObject.quote(docId) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.ChoseDoc" + cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.ChoseDoc" + cmd_oper);
        }
	}

	protected void LoadHtmlResource()
	{

    }
	protected void Resize(int w, int h)
	{
        String cmd_oper = "";
        // Both sizes go into one argument list, e.g. 800 and 600 give WIS.Resize(800,600).
        cmd_oper = "(" + w + "," + h + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:WIS.Resize" + cmd_oper, null);
        }    else{
            loadUrl("javascript:WIS.Resize" + cmd_oper);
        }
	}

    public void UploadDoc(String docPath,String msg_id)
    {

    }
	/**
	 * Exposes the request bridge and the event bridge to page script as Android_API and
	 * Android_JSCallBack; both receive the context that InitWIS stored.
	 */
	public  void RegisterJSFunction() {
		//将Java类，暴露给js使用
        addJavascriptInterface(new JSOperation(mActivityContext), "Android_API");
        addJavascriptInterface(new JSCallBack(mActivityContext), "Android_JSCallBack");
	}

	protected void JsInitWIS()
	{
		Log.i("JsInitWIS",wisId_);
        String cmd_oper = "";
        // The id is quoted so that it reaches window.__Init as a JS string.
        cmd_oper = "(" + JSONObject.quote(wisId_) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:window.__Init"+ cmd_oper, null);
        }    else{
            loadUrl("javascript:window.__Init"+ cmd_oper);
        }
	}
	
	/**
	 * Relays one MQTT message to the page, with the payload passed as the text of the MqttMessage.
	 */
	protected void JsOnMessage(String topic, String message)
	{
		Log.i("JSOnMessage",topic+" "+message);
		String cmd_oper = "";
        // quote both values so message content cannot break out of the JS string literals
        cmd_oper = "(" + JSONObject.quote(topic) + "," + JSONObject.quote(message) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:window.__onMessageArrived"+ cmd_oper, null);
        }    else{
            loadUrl("javascript:window.__onMessageArrived"+ cmd_oper);
        }
	}

	/**
	 * Lets the page react to MQTT connection loss.
	 */
	protected void JSOnClose()
	{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:window.__onClose();", null);
        }    else{
            loadUrl("javascript:window.__onClose();");
        }
	}

	/**
	 * Hands the page the client id that InitDMS creates after a successful connect.
	 */
	protected void JSConnectSuc(String uuid)
	{
	    String cmd_oper = "";
	    cmd_oper = "(" + JSONObject.quote(uuid) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javasDcript:window.__onConnectSuc" + cmd_oper, null);
        }    else{
            loadUrl("javascript:window.__onConnectSuc" + cmd_oper);
        }
	}


    /**
     * InitDMS fires this right after it issues connect.
     */
    protected void JSReconnect()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("javascript:window.__onReconnect();", null);
        }    else{
            loadUrl("javascript:window.__onReconnect();");
        }
    }
    /**
     * The page script calls these methods through Android_JSCallBack. They run on the background
     * thread the WebView uses for bridge calls, not on the UI thread, and each one turns a page
     * event into a callback code.
     */
    public class JSCallBack {
        Context mContext;
        public JSCallBack(Context c) {
            mContext = c;
        }
        @android.webkit.JavascriptInterface
        public void success() {
            if (WISView.this != null) {
                notify_wisSuccess();
            }
        }
        @android.webkit.JavascriptInterface
        public void failure(String error) {
            if (WISView.this != null) {
                Log.i("failure", error);
                notify_wisFailure(error);
            }
        }
        @android.webkit.JavascriptInterface
        public void updateUser(int user) {
            Log.i("updateUser", Integer.toString(user));
            if (WISView.this != null) {
                notify_updateUser(user);
            }
        }
        @android.webkit.JavascriptInterface
        public void onConnect() {
            if (WISView.this != null) {
                notify_onConnect();
            }
        }
		@android.webkit.JavascriptInterface
        public void onReconnect() {
            if (WISView.this != null) {
                notify_onReconnect();
            }
        }
        @android.webkit.JavascriptInterface
        public void onConnectClose() {
            if (WISView.this != null) {
                notity_onConnectClose();
            }
        }
        @android.webkit.JavascriptInterface
        public void onDocLoad(String docInfo) {
            if (WISView.this != null) {
                notify_onDocLoad(docInfo);
            }
        }
        @android.webkit.JavascriptInterface
        public void onPageChange(String jsonStr) {
            if (WISView.this != null) {
                try{
                    // Expects the keys total and page, e.g. {"total":10,"page":3}; the callback
                    // then gets that object plus "bnotify":true and "bchanged" set to the doc
                    // change flag. A missing key throws JSONException, which is printed, and no
                    // event is sent; if only page is missing, the total has already been stored.
                    JSONObject PageInfo = new JSONObject(jsonStr);
                    // Read before the page setters run; they do not touch the flag, so the value
                    // reflects the last setCurFileName call.
                    boolean mbChange = bDocChanged;
                    setPageNum(PageInfo.getInt("total"));
                    setCurPage(PageInfo.getInt("page"));
                    PageInfo.put("bnotify",true);
                    PageInfo.put("bchanged",mbChange);
                    notify_DocPageChange(PageInfo.toString());
                  Log.i("onPageChange",PageInfo.toString());
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        @android.webkit.JavascriptInterface
        public void onCustomMessage(String jsonStr) {
        }
    }
	/**
	 * The page script makes these requests through Android_API. Each one parses the JSON argument
	 * and passes the named fields and the callbackId unchanged to a JSRequest method; on bad JSON
	 * or a missing field it prints the error and sends nothing.
	 */
	public class JSOperation {
		Context mContext;

		public JSOperation(Context c) {
			mContext = c;
		}

		// requests issued by the page script, forwarded to JSRequest
		@android.webkit.JavascriptInterface
		public void choseDoc(String json) {
            Log.i("choseDoc",json);
            try{
				JSONObject params = new JSONObject(json);
                // The wisId comes from this view, not from the request; only docId is read from
                // the JSON.
                JSRequest.do_ChoseDoc(wisId_,params.getString("docId"));
            }catch (JSONException e) {
                e.printStackTrace();
            }
		}
        @android.webkit.JavascriptInterface
        public void pageInfo(String callbackId, String json) {
            try {
                JSONObject params = new JSONObject(json);
                // Unlike choseDoc, this reads docId, page and wisId all from the request JSON.
                JSRequest.do_PageInfo(params.getString("docId"), params.getInt("page"), params.getString("wisId"), callbackId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @android.webkit.JavascriptInterface
        public void History(String callbackId, String json)
        {
            try {
                JSONObject params = new JSONObject(json);
                JSRequest.do_History(params.getString("wisId"), callbackId);
            }catch (JSONException e) {
				e.printStackTrace();
			}
        }
        @android.webkit.JavascriptInterface
        public void DocInfo(String callbackId, String json)
        {
            try {
                JSONObject params = new JSONObject(json);
                JSRequest.do_DocInfo(params.getString("docId"), callbackId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @android.webkit.JavascriptInterface
        public void WisInfo(String callbackId, String json)
        {
            try {
                JSONObject params = new JSONObject(json);
                JSRequest.do_WisInfo(params.getString("wisId"), callbackId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void SyncDraw(String callbackId, String json)
        {
            try {
                JSONObject params = new JSONObject(json);
                // e.g. {"wisId":"w1","content":"..."} forwards w1 and the content text.
                JSRequest.do_SyncDraw(params.getString("wisId"), params.getString("content"), callbackId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @android.webkit.JavascriptInterface
        public void SyncPage(String callbackId, String json)
        {
            try {
                Log.i("android_SyncPage",json);
                JSONObject params = new JSONObject(json);
                // page must be numeric; getInt also accepts a numeric string such as "3".
                JSRequest.do_SyncPage(params.getString("wisId"), params.getInt("page"), callbackId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
}
