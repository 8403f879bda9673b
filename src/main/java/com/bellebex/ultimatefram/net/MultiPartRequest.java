/*
 * Exposes the form fields and upload files MultiPartStack puts in a multipart body.
 */
package com.bellebex.ultimatefram.net;

import java.util.Map;

/**
 * 用于服务端接口提取值
 */

interface MultiPartRequest {
    Map<String, String> getUploadParams();

    Map<String, RequestFileParams.FileParams> getUploadFiles();
}
