/*
 * Runs ServiceUpdate's background jobs on the looper given at construction, choosing the job by
 * the message's what value. Value 1 downloads an update and reports the outcome, 2 checks the
 * installed version and runs a pending follow-up, 3 stores a base link, 4 checks components, and 5
 * passes a Bundle on. Each of these cases calls service.finishTask in its finally block, whether
 * the job succeeded or threw. Unknown what values do nothing and never call finishTask.
 */
package com.zendezo.slideit.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.R;
import com.zendezo.slideit.access.UpdatePreference;
import com.zendezo.slideit.text.SlideITUtil;

final class UpdateHandler extends Handler {
    private ServiceUpdate service;

    public UpdateHandler(ServiceUpdate serviceUpdate, Looper looper) {
        super(looper);
        service = serviceUpdate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    int result = service.downloadUpdate();
                    // A downloadUpdate result above 0 means downloaded and -2 means aborted. Any
                    // other value is shown as an error number: -1, for example, shows the failure
                    // text followed by "Error -1" on a new line.
                    if (result > 0) {
                        // A download counts as good only when the file path and the expected MD5
                        // are both set and the file's MD5 matches. Otherwise the MD5 error popup
                        // is shown and onDownloadComplete is not called.
                        if (!TextUtils.isEmpty(service.downloadFile) && !TextUtils.isEmpty(service.downloadMd5)
                                && UpdatePreference.verifyFileMd5(service.downloadFile, service.downloadMd5)) {
                            try {
                                // Waits 2 s before the success toast. This blocks the handler's
                                // looper, so any queued messages wait too.
                                Thread.sleep(2000);
                            } catch (Exception e) {
                            }
                            SlideITUtil.showToast(service.getApplicationContext(),
                                    R.string.txt_download_success);
                            service.onDownloadComplete();
                        } else {
                            SlideITUtil.showPopupResources(service,
                                    R.layout.viewalert_install,
                                    R.string.txt_download_title,
                                    R.string.txt_download_errmd5sum);
                        }
                    } else if (result == -2) {
                        SlideITUtil.showToast(service.getApplicationContext(),
                                R.string.txt_download_abort);

                    } else {
                        String sError = service.getResources().getString(
                                R.string.txt_download_fail)
                                + "\nError " + (Integer.toString(result));
                        SlideITUtil.showToastCenter(
                                service.getApplicationContext(), sError);
                    }
                } catch (Exception e) {
                    // Only this case logs its failure; the other cases discard exceptions.
                    Log.e("ServiceUpdate",
                            "Failed MESSAGE_ACTION_DOWNLOAD " + e.getMessage());
                } finally {
                    service.finishTask();
                }
                break;
            case 2:
                try {
                    // The version check and the follow-up run under service.lock, so they do not
                    // overlap with other code holding that lock.
                    synchronized (service.lock) {
                        service.checkVersion(SlideITUtil.getVersionName(service), true, true);

                        // runFollowUp runs only while followUpPending is set, and gets null as its
                        // second argument.
                        if (service.followUpPending) {
                            ServiceUpdate.runFollowUp(service, null);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    service.finishTask();
                }
                break;
            case 3:
                try {
                    Object o = msg.obj;
                    // A missing or non-String payload stores "" as the base link.
                    String sLink = (o != null && o instanceof String) ? ((String) msg.obj) : "";
                    service.setBaseLink(sLink);
                } catch (Exception e) {
                } finally {
                    service.finishTask();
                }
                break;
            case 4:
                try {
                    service.checkComponents();
                } catch (Exception e) {
                } finally {
                    service.finishTask();
                }
                break;
            case 5:
                try {
                    // A missing or non-Bundle payload passes null to handleBundle.
                    Bundle bundle = (msg.obj != null && msg.obj instanceof Bundle) ? (Bundle) msg.obj : null;
                    service.handleBundle(bundle);
                } catch (Exception e) {
                } finally {
                    service.finishTask();
                }
                break;
        }
    }
}
