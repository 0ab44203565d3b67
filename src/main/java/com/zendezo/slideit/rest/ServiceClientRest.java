/*
 * Counts started requests in tasks and queues each request's Messenger in clients. One
 * HandlerThread runs the requests in arrival order, so processLicenseRequest, by polling the
 * queue, pairs each request with the Messenger of the same start. finishTask lowers the count and
 * stops the service only once it reaches zero. A request moves through the network check, the base
 * link lookup, the server call, and then parsing and checking the licence. Every return path sends
 * one code; an exception thrown along the way sends none here.
 */
package com.zendezo.slideit.rest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.zendezo.slideit.access.License;
import com.zendezo.slideit.access.LicenseRequest;
import com.zendezo.slideit.access.UpdatePreference;
import com.zendezo.slideit.text.SlideITUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Licence service: sends each licence request to the licence server on its own worker thread
 * (ClientRestHandler) and reports the answer's code to the request's Messenger. A licence in the
 * answer is stored only when it verifies on this device; a success code without one is replaced
 * by the code that License.verify gives.
 */
public class ServiceClientRest extends Service {

	final Object lock = new Object();
	private int state = 0;
	private int tasks = 0;
	private HandlerThread thread;
	private ClientRestHandler handler;
	private final LinkedList<Messenger> clients = new LinkedList<Messenger>();
	/**
	 * Messenger of the request being worked on. processLicenseRequest sets it and sendResult reads
	 * it, both on the worker thread.
	 */
	private Messenger client = null;

	public static void start(Context context, Intent intent) {
		context.startService(intent);
	}

	static void finishTask(ServiceClientRest service) {
		// The decrement uses the same monitor as the increment in onStartCommand, so a start that
		// arrives meanwhile keeps the service alive. stopSelf runs outside the lock.
		synchronized (service) {
			if (--service.tasks > 0) {
				return;
			}
		}
		service.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One worker thread per service instance; requests queue on its looper and run one at a
		// time.
		thread = new HandlerThread("ServiceClientRest");
		thread.start();
		handler = new ClientRestHandler(this, thread.getLooper());
	}

	@Override
	public void onDestroy() {
		// Quitting the looper discards any messages still queued.
		thread.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no request, so nothing is counted or queued.
		if (intent != null) {
			synchronized (this) {
				// The count and the queue change together under the lock, keeping the queue in
				// step with the messages. A missing messenger extra queues null, and that
				// request's result then goes nowhere.
				tasks++;
				clients.add((Messenger) intent.getParcelableExtra("com.zendezo.slideit.keymessenger"));
			}
			// The action extra becomes the message's what (0 when absent), and the registration
			// data becomes its obj.
			handler.obtainMessage(intent.getIntExtra("com.zendezo.slideit.keyaction", 0),
					intent.getSerializableExtra("com.zendezo.slideit.registrationdata")).sendToTarget();
		}
		// Not sticky: if the system kills the service, it is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	void setState(int state) {
		this.state = state;
	}

	/** Asks the licence server for the request's licence and reports the answer's code. */
	void processLicenseRequest(LicenseRequest request) throws Exception {
		synchronized (this) {
			// Polled before any check, so every request takes exactly its own Messenger even when
			// it ends early.
			client = clients.poll();
		}
		if (request == null) {
			sendResult(351, null);
			return;
		}
		if (!SlideITUtil.isNetworkAvailable(this, true)) {
			sendResult(370, null);
			return;
		}
		HttpRestClient http = new HttpRestClient();
		String baseLink = http.fetchBaseLink();
		// A fresh link from the server wins and the stored base URL is the fallback. When both are
		// empty, rs stays null and the request ends with 370, the same as a failed call.
		if (TextUtils.isEmpty(baseLink)) {
			baseLink = new UpdatePreference(this).getBaseUrl();
		}
		RestResponse rs = null;
		if (!TextUtils.isEmpty(baseLink)) {
			// Every value is URL-encoded; for example, an email of "a b@c" is sent as "a+b%40c".
			RestRequest rq = new RestRequest(new URI(baseLink + "license.php?output=json&type="
					+ encode(request.getType()) + "&tid=" + encode(request.getTransactionId())
					+ "&deviceid=" + encode(request.getDeviceId()) + "&email=" + encode(request.getEmail())));
			rq.addDeviceHeaders(this, true, true);
			rs = http.execute(rq);
		}
		if (rs == null || rs.getBody() == null) {
			sendResult(370, null);
			return;
		}
		License license = new LicenseParser().parse(rs.getBody());
		if (license == null) {
			sendResult(353, null);
			return;
		}
		int code = license.getResponseCode();
		int verified = license.check(this);
		// Only a check result from 7 to 10 writes license.dat in the app's private license
		// directory, overwriting any earlier file. The stream closes even when saving throws.
		if (verified >= 7 && verified <= 10) {
			FileOutputStream fos = new FileOutputStream(new File(getDir("license", Context.MODE_PRIVATE), "license.dat"));
			try {
				license.save(fos);
			} finally {
				fos.close();
			}
		} else if (code == 1 || code == 2 || code == 4) {
			code = verified;
		}
		sendResult(code, license);
	}

	private static String encode(String value) throws Exception {
		// Null becomes an empty parameter, because URLEncoder would throw on null.
		return URLEncoder.encode(value != null ? value : "", "UTF-8");
	}

	/** Sends the code to the Messenger of the request; the licence stays with the service. */
	void sendResult(int code, License license) {
		// Send failures are swallowed, so a caller that has gone away cannot stop the worker.
		try {
			if (client != null) {
				client.send(Message.obtain(null, code));
			}
		} catch (Exception e) {
		}
	}
}
