// The upload store of the stand-in server (see StubServer): FileUploadApi.prepare hands out signed
// upload forms (RFileUploadInfo), AmazonUploadApi.postAmazon posts the file with that form to
// <base>/upload/, and the stored file can be read back at <base>/upload/<key>.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.fileupload.RFileUploadInfo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Keeps uploaded files and their content types in memory, keyed by the form's key, so they last
 * only as long as this object. Forms are signed under a random secret drawn once per instance, so
 * post rejects a form handed out by another instance or an earlier run.
 */
class StubUpload {

    private static final String UPLOAD = "/upload/";
    private static final String BUCKET = "stub-uploads";

    private final StubStore store;
    private final StubServer server;
    private final byte[] secret = new byte[32];
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> contentTypes = new HashMap<>();

    StubUpload(StubStore store, StubServer server) {
        this.store = store;
        this.server = server;
        new SecureRandom().nextBytes(secret);
    }

    void addRoutes() {
        server.route("GET", StubServer.REST + "fileupload", true, this::prepare);
        server.route("POST", UPLOAD, false, this::post);
        server.route("GET", UPLOAD + "{key}", false, this::read);
    }

    /** One signed form per contentType parameter, in their order; each allows one file under its key. */
    private Object prepare(StubServer.Call c) throws Exception {
        LinkableWrapper<RFileUploadInfo> infos = new LinkableWrapper<>();
        DateTime now = DateTime.now(DateTimeZone.UTC);
        for (String contentType : c.params("contentType")) {
            RFileUploadInfo info = new RFileUploadInfo();
            info.setBaseUrl(server.getBaseUrl() + UPLOAD);
            info.setBucket(BUCKET);
            info.setKey("u" + store.nextId() + "-" + Long.toHexString(new SecureRandom().nextLong()));
            info.setAcl("private");
            info.setContentType(contentType);
            info.setAlgoritm("AWS4-HMAC-SHA256");
            info.setDate(DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss'Z'").print(now));
            info.setCredential(c.session.account.username + "/" + info.getDate().substring(0, 8));
            Map<String, Object> policy = new LinkedHashMap<>();
            policy.put("expiration", now.plusHours(1).toString());
            policy.put("bucket", BUCKET);
            policy.put("key", info.getKey());
            policy.put("acl", info.getAcl());
            policy.put("content-type", contentType);
            policy.put("content-length-range", new long[] {0, store.uploadLimit});
            info.setPolicy(Base64.getEncoder().encodeToString(store.mapper.writeValueAsBytes(policy)));
            info.setSignature(sign(info.getPolicy()));
            infos.add(info);
        }
        return infos;
    }

    /** The form post: a good signature, fields that match the signed policy, in time; then the file is kept. */
    private Object post(StubServer.Call c) throws Exception {
        Map<String, byte[]> parts = parts(c);
        String policy = text(parts, "policy");
        if (policy == null || !sign(policy).equals(text(parts, "x-amz-signature")) || !parts.containsKey("file")) {
            throw new StubServer.StubError(403, null, "Bad signature or no file");
        }
        JsonNode signed = store.mapper.readTree(Base64.getDecoder().decode(policy));
        for (String field : new String[] {"key", "acl", "content-type"}) {
            if (!signed.path(field).asText().equals(text(parts, field))) {
                throw new StubServer.StubError(403, null, field + " does not match the policy");
            }
        }
        if (DateTime.parse(signed.path("expiration").asText()).isBeforeNow()) {
            throw new StubServer.StubError(403, null, "Policy expired");
        }
        // Only the upper bound of content-length-range is checked here, whereas Amazon S3 also
        // rejects a file below the lower bound, with EntityTooSmall.
        if (parts.get("file").length > signed.path("content-length-range").path(1).asLong()) {
            throw new StubServer.StubError(400, null, "EntityTooLarge");
        }
        files.put(text(parts, "key"), parts.get("file"));
        contentTypes.put(text(parts, "key"), text(parts, "content-type"));
        String status = text(parts, "success_action_status");
        return new StubServer.Reply("200".equals(status) || "201".equals(status) ? Integer.parseInt(status) : 204);
    }

    private Object read(StubServer.Call c) throws Exception {
        byte[] file = files.get(c.path("key"));
        if (file == null) {
            throw new StubServer.StubError(404, null, "No upload " + c.path("key"));
        }
        StubServer.Reply reply = new StubServer.Reply(200).header("Content-Type", contentTypes.get(c.path("key")));
        reply.body = file;
        return reply;
    }

    /**
     * The signature is a plain HMAC-SHA256 of the base64 policy under the random secret, unlike
     * Amazon S3's Signature Version 4, which signs with a key derived in turn from the secret,
     * date, region and service.
     */
    private String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(policy.getBytes(StandardCharsets.US_ASCII))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by their form-data name. */
    private static Map<String, byte[]> parts(StubServer.Call c) throws StubServer.StubError {
        String type = c.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new StubServer.StubError(400, null, "Not a multipart form");
        }
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.US_ASCII);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(c.body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(c.body, delimiter, headersStart);
            int headersEnd = indexOf(c.body, crlf2, headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(c.body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(c.body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
