/*
 * Builds a GET query describing the device and the patch SDK, sends it to the update server and
 * turns the XML reply into an UpdateInfo. requestUpdate gathers device fields plus a JSON block of
 * package names and the stored SDK version code, then passes the map to HotPatch.httpGet; the
 * server address can be overridden with the hotpatch.update.server system property. parseUpdateXml
 * walks from a YunOS_Update root to UPDATE_Info, reads its Error text and, only for NoError, reads
 * the fields of the first list entry. A null result means no reply or an unreadable one, which the
 * caller treats as a failed request.
 */
package com.zalvetro.hotpatch.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvetro.hotpatch.HotPatch;
import com.zalvetro.hotpatch.PatchPrefs;
import com.zalvetro.util.DeviceUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Http request to get patch update info.
 */
class UpdateRequester {

    private static final String LOG_TAG = "[hotpatch]HttpRequest";
    private static final String XML_LOG_TAG = "[hotpatch]XmlParser";

    private static final String CONST_UPDATE_SERVER = "https://osupdateservice.example/update/manifest";

    private Context context;

    public UpdateRequester(Context context) {
        this.context = context;
    }

    public final UpdateInfo requestUpdate() {

        String uuid = null;
        // When DeviceUtil.isYunos() is true the cloud uuid is used, otherwise the device id;
        // either one is sent as the uuid parameter.
        if (DeviceUtil.isYunos()) {
            uuid = DeviceUtil.getCloudUuid();
        } else {
            uuid = DeviceUtil.getDeviceId(context);
        }

        HashMap<String, String> params = new HashMap<String, String>();

        // product type
        params.put("productType", DeviceUtil.getHotpatchTag());

        params.put("phone", DeviceUtil.getHotpatchTag19R());
        // build version
        params.put("aliyun", DeviceUtil.getBuildDisplayId());
        // system version
        params.put("system", DeviceUtil.getPatchVersion());

        // device uuid
        params.put("uuid", uuid);

        // Stays empty if building the JSON throws, and the request is still sent with an empty sdk
        // parameter.
        String sdkJson = "";

        try {
            JSONObject obj = new JSONObject();

            obj.put("sdkPackageName", HotPatch.getPatchKey());
            // Read from PatchPrefs at each request, so the value sent follows whatever version
            // code was last stored there.
            obj.put("sdkVersionCode", PatchPrefs.getInstance().getVersionCode());
            obj.put("appPackageName", context.getPackageName());
            // The app version code is always sent as 0, whatever the host app's real version is.
            obj.put("appVersionCode", 0);

            sdkJson = obj.toString();
        } catch (Exception e1) {
            Log.e(LOG_TAG, "json errror: " + e1);
            e1.printStackTrace();
        }

        // sdk json package
        params.put("sdk", sdkJson);

        Log.d(LOG_TAG, "request params: " + params.toString());

        // http get request
        String xmlStr = HotPatch
                .httpGet(System.getProperty("hotpatch.update.server", CONST_UPDATE_SERVER), params);
        Log.d(LOG_TAG, "response entity:" + xmlStr);
        // A null body from httpGet is the failure case that UpdateRequestTask retries after
        // RETRY_INTERVAL.
        if (xmlStr == null) {
            Log.e(LOG_TAG, "response is null");
            return null;
        }

        UpdateInfo xmlInfo = parseUpdateXml(xmlStr);
        // an empty or unreadable response yields no info
        if (xmlInfo == null) {
            return null;
        }
        Log.d(LOG_TAG, "xmlInfo's error:" + xmlInfo.getError());
        Log.d(LOG_TAG, "xmlInfo's version:" + xmlInfo.getVersion());
        Log.d(LOG_TAG, "xmlInfo's versionCode:" + xmlInfo.getVersionCode());
        Log.d(LOG_TAG, "xmlInfo's downloadUrl:" + xmlInfo.getDownloadUrl());
        Log.d(LOG_TAG, "xmlInfo's ossdownloadUrl:" + xmlInfo.getOssDownloadUrl());
        Log.d(LOG_TAG, "xmlInfo's downloadMd5:" + xmlInfo.getDownloadMd5());

        return xmlInfo;
    }

    private static UpdateInfo parseUpdateXml(String response) {
        UpdateInfo info = null;

        // Empty input returns null at once, which the caller treats as a failed request.
        if (response == null || TextUtils.isEmpty(response)) {
            return info;
        }

        // info is created before parsing, so either catch below can reset it to null.
        try {
            info = new UpdateInfo();
            StringReader read = new StringReader(response);
            InputSource source = new InputSource(read);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations where the parser supports it
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(source);
            Element el = dom.getDocumentElement();

            try {
                // Another root tag is not an error: the result is an UpdateInfo with every field
                // null, which the caller passes on as a normal reply.
                if ("YunOS_Update".equals(el.getTagName())) {
                    Element infoElement = (Element) findFirstElement(el, "UPDATE_Info");
                    // A missing UPDATE_Info or Error element produces a null dereference that the
                    // inner catch handles, so the whole reply yields null.
                    Node errNode = findFirstElement(infoElement, "Error");
                    if ("NoError".equals(errNode.getTextContent())) {
                        info.setError("NoError");

                        // Each field is searched for under the list node's first child. If that
                        // child is not an element, such as a whitespace text node,
                        // findChildElement returns null and the following getTextContent throws,
                        // so the result is null.
                        Node listNode = findFirstElement(infoElement, "list");
                        Node versionNode = findChildElement(
                                listNode.getFirstChild(), "Version");
                        info.setVersion(versionNode.getTextContent());

                        versionNode = findChildElement(listNode.getFirstChild(),
                                "VersionCode");
                        info.setVersionCode(versionNode.getTextContent());

                        versionNode = findChildElement(listNode.getFirstChild(),
                                "DownloadMd5");
                        info.setDownloadMd5(versionNode.getTextContent());

                        versionNode = findChildElement(listNode.getFirstChild(),
                                "DownloadUrl");
                        info.setDownloadUrl(versionNode.getTextContent());

                        versionNode = findChildElement(listNode.getFirstChild(),
                                "OssDownloadUrl");
                        info.setOssDownloadUrl(versionNode.getTextContent());
                    } else {
                        // Any other error text is kept as received, with every other field left
                        // null.
                        info.setError(errNode.getTextContent());
                    }
                }
            } catch (Exception e2) {
                Log.e(XML_LOG_TAG, "parse xml info error: " + e2);
                e2.printStackTrace();
                // The inner catch handles missing elements and the outer one handles parser setup
                // and malformed XML; both make the method return null.
                info = null;
            }
        } catch (Exception e) {
            Log.e(XML_LOG_TAG, "UpdateXmlParser error: " + e);
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    /**
     * getElementsByTagName searches all descendants in document order, so this returns the first
     * match at any depth, or null when none exists, since item(0) on an empty list is null.
     */
    private static Node findFirstElement(Element root, String tagName) {
        Node node = null;

        NodeList list = root.getElementsByTagName(tagName);
        if (list != null) {
            node = list.item(0);
        } else {
            node = null;
        }

        return node;
    }

    /**
     * Returns null for a null parent or a non-element parent such as a text node, instead of
     * searching it.
     */
    private static Node findChildElement(Node parent, String tagName) {
        Node node = null;

        if (parent instanceof Element) {
            node = findFirstElement((Element) parent, tagName);
        } else {
            node = null;
        }

        return node;
    }
}
