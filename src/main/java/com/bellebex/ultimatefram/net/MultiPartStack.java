/*
 * Sends Volley requests through Apache HttpClient so that POST and PUT requests implementing
 * MultiPartRequest can carry a multipart form body. performMultiPartRequest maps the Volley method
 * to an HttpClient request, copies headers and timeouts, and executes it on a new client.
 * createMultiPartRequest and setMultiPartBody build the body, where addStringPart adds text fields
 * and addFilePart adds files. Image files are shrunk by compressImageFile and compressBitmap,
 * reusing a bitmap already in the image loader's memory cache when one exists.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class MultiPartStack extends HurlStack {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * setHeader replaces any earlier value, so for a repeated name the later map wins.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    public HttpResponse performMultiPartRequest(Request<?> request, Map<String, String> headers)
            throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createMultiPartRequest(request, headers);
        // The request's own headers are applied second and so override the headers argument on a
        // clash.
        addHeaders(httpRequest, headers);
        addHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms; only the read timeout follows the request's
        // getTimeoutMs.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpRequest);
    }

    private HttpUriRequest createMultiPartRequest(Request<?> request, Map<String, String> headers) throws AuthFailureError {
        String url = request.getUrl();
        int method = request.getMethod();
        HttpUriRequest httpRequest;
        switch (method) {
            case Request.Method.GET:
                httpRequest = new HttpGet(url);
                break;
            case Request.Method.DELETE:
                httpRequest = new HttpDelete(url);
                break;
            case Request.Method.POST:
                httpRequest = new HttpPost(url);
                // Content-Type is added only when the request names one; MultiPartStringRequest
                // returns null, leaving the type to the entity set below.
                if (request.getBodyContentType() != null) {
                    httpRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody((HttpPost) httpRequest, request);
                break;
            case Request.Method.PUT:
                httpRequest = new HttpPut(url);
                if (request.getBodyContentType() != null) {
                    httpRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody((HttpPut) httpRequest, request);
                break;
            // PATCH gets a Content-Type header but no body is attached.
            case Request.Method.PATCH:
                httpRequest = new HttpPatch(url);
                if (request.getBodyContentType() != null) {
                    httpRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                break;
            case -1:
                // -1: POST when a body is present, otherwise GET
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    httpRequest = new HttpPost(url);
                    if (request.getBodyContentType() != null) {
                        httpRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                    }
                    HttpPost httpPost = (HttpPost) httpRequest;
                    // This branch sends the raw getBody bytes, never a multipart body.
                    httpPost.setEntity(new ByteArrayEntity(postBody));
                } else {
                    httpRequest = new HttpGet(url);
                }
                break;
            default:
                // Any other method code, such as Volley's HEAD, OPTIONS or TRACE, ends the request
                // with this exception.
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    private void setMultiPartBody(HttpEntityEnclosingRequestBase httpEntity, Request<?> request) {
        // Requests that don't implement MultiPartRequest are sent with no body at all, even for
        // POST.
        if (!(request instanceof MultiPartRequest)) {
            return;
        }
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Every text field is sent as UTF-8 plain text.
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        MultiPartRequest multiPartRequest = (MultiPartRequest) request;
        addStringPart(entityBuilder, contentType, multiPartRequest.getUploadParams());
        addFilePart(entityBuilder, multiPartRequest.getUploadFiles());
        httpEntity.setEntity(entityBuilder.build());
    }

    /**
     * Adds string body specified in map to the entity builder.
     * Puts the parts as individual form data。
     */
    static void addStringPart(MultipartEntityBuilder entityBuilder, ContentType contentType, Map<String, String> multiPartParams) {
        // A null map adds no parts; parts follow the map's iteration order.
        if (multiPartParams == null)
            return;   // null code check
        for (Map.Entry<String, String> entry : multiPartParams.entrySet()) {
            StringBody stringBody = new StringBody(entry.getValue(), contentType);
            entityBuilder.addPart(entry.getKey(), stringBody);
        }
    }

    /**
     * Adds binary data specified in map to the entity builder.
     * 图片按sizeKbs压缩后上传，sizeKbs为-1时上传原文件
     */
    static void addFilePart(MultipartEntityBuilder entityBuilder, Map<String, RequestFileParams.FileParams> multiPartParams) {
        if (multiPartParams == null)
            return;
        // Each entry takes one of four routes: an image with a Bitmap is compressed from the
        // Bitmap; an image path with sizeKbs -1 is sent unchanged if the file exists; any other
        // image path is compressed from the file and skipped if that yields no bytes; a non-image
        // path is sent unchanged.
        for (Map.Entry<String, RequestFileParams.FileParams> entry : multiPartParams.entrySet()) {
            String fileKey = entry.getKey();
            RequestFileParams.FileParams fileParam = entry.getValue();
            Bitmap bitmap = fileParam.getBitmap();
            String filePath = fileParam.getFilePath();
            long sizeKbs = fileParam.getSizeKbs();

            String fileName;
            final boolean isImageFile = ExternalFileHelper.isImageFile(filePath);
            if (isImageFile) {
                if (filePath == null && bitmap == null)
                    continue;
                File file = null;
                // With no path, the uploaded file name is the current time in milliseconds;
                // otherwise it is the path's last segment.
                fileName = filePath == null ? String.valueOf(System.currentTimeMillis())
                        : (file = new File(filePath)).getName();
                // A supplied Bitmap takes precedence over the file at filePath.
                if (bitmap != null) {
                    entityBuilder.addPart(fileKey, new ByteArrayBody(compressBitmap(bitmap, sizeKbs), fileName));
                } else {
                    if (sizeKbs == -1) {
                        // A missing file is skipped silently rather than failing the upload.
                        if (file.exists())
                            entityBuilder.addPart(fileKey, new FileBody(file));
                        continue;
                    }

                    byte[] data = compressImageFile(file, sizeKbs);
                    if (data != null && data.length > 0) {
                        entityBuilder.addPart(fileKey, new ByteArrayBody(data, fileName));
                    }
                }
            } else {
                // Non-image files are never compressed and ignore sizeKbs.
                entityBuilder.addPart(fileKey, new FileBody(new File(filePath)));
            }
        }
    }

    static byte[] compressImageFile(File imageFile, long sizeKbs) {
        if (imageFile == null || !imageFile.exists())
            return null;
        Bitmap bitmap = null;
        // The file is looked up in the image loader's memory cache under its file-scheme URI.
        String imageUri = ImageDownloader.Scheme.FILE.wrap(imageFile.getPath());
        List<Bitmap> bitmapCache = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUri,
                UltimateImageLoaderHelper.getInstance().getMemoryCache());
        if (!UltimateUtils.isCollectionEmpty(bitmapCache)) {
            int bitmapSize;
            int tempSize = 0;
            // When several cached sizes of the image exist, the one with the largest allocation is
            // kept, giving the best source for compression.
            for (Bitmap temp : bitmapCache) {
                bitmapSize = GraphicsUtil.getBitmapAllocationByteCount(temp);
                if (tempSize < bitmapSize) {
                    tempSize = bitmapSize;
                    bitmap = temp;
                }
            }
        }
        // 内存缓存中没有时直接读原文件
        return compressBitmap(bitmap == null ? UltimateImageLoaderHelper.getInstance().loadImageSync(imageUri)
                : bitmap, sizeKbs);
    }

    static byte[] compressBitmap(Bitmap bitmap, long sizeKbs) {
        if (bitmap == null) {
            return null;
        }
        // Quality starts at 100 and drops by 5 while the output, in whole KB rounded down, exceeds
        // sizeKbs; for sizeKbs 100, a 350 KB result at 100 is retried at 95, 90 and so on until it
        // is 100 KB or less or quality 0 has been tried, at most 20 retries.
        int options = 100;
        ByteArrayOutputStream outputStream = IOUtil.bitmap2ByteStream(bitmap, 100);
        if (sizeKbs != -1) {
            // Integer division means 102399 bytes counts as 99 KB and passes a limit of 100.
            while (outputStream.toByteArray().length / 1024 > sizeKbs && options > 0) {
                outputStream.reset();
                options -= 5;
                IOUtil.bitmap2ByteStream(bitmap, options, outputStream);
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data.
        IOUtil.closeStream(outputStream);
        return outputStream.toByteArray();
    }
}
