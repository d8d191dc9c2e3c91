/*
 * Sends a report-an-issue submission, with an optional attached file part, through one shared
 * controller. The raw JSON reply is passed to the callback as a string.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.apicontroller.apicaller.RAIReportAPICaller;

import okhttp3.MultipartBody;

public class ReportAnIssueAPIController extends APIController<JsonObject> {

    private static ReportAnIssueAPIController controller;

    public ReportAnIssueAPIController(Context context) {
        super(context);
    }

    /**
     * Reuses one static instance. Each call rebinds the context and resets the request, so parts
     * must be added after getController.
     */
    public static ReportAnIssueAPIController getController(Context context) {
        if (controller == null)
            controller = new ReportAnIssueAPIController(context);

        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /** The report's file part (the zipped photos); getController clears it. */
    public ReportAnIssueAPIController setFile(MultipartBody.Part file) {
        fileBodyObject = file;
        return this;
    }

    public ReportAnIssueAPIController postData() {
        // Sends through the static instance, which is this object when it was obtained from
        // getController.
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        RAIReportAPICaller apiCaller = WebServiceController.getInstance(context).createRAIAPICaller();
        String API_URL = APIConstant.getReportAndIssueAPI();

        // Uses the multipart overload only when a file part was set.
        if(fileBodyObject != null)
            service = apiCaller.reportAnIssue(API_URL, createRequest(), fileBodyObject);
        else
            service = apiCaller.reportAnIssue(API_URL, createRequest());

    }

    @Override
    public void postSuccess(JsonObject json) {
        try {
            if (callback != null)
                callback.postSuccess(json.toString());

        } catch (Exception e) {
            Print.log(e);
            // A failure turning the reply into a string, such as a null reply, ends in
            // postCallbackFail with an empty message.
            postCallbackFail("");
        }
    }
}
