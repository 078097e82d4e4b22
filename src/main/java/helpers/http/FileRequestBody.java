/*
 * Holds one multipart file part: the form field name, the file name sent with it, and the OkHttp
 * body that carries its content.
 */
package helpers.http;

import com.squareup.okhttp.RequestBody;

public class FileRequestBody
{
    public String formInputName;
    public String fileName;
    public RequestBody requestBody;

    public FileRequestBody (String formInputNameA, String fileNameA, RequestBody requestBodyA)
    {
        formInputName = formInputNameA;
        fileName = fileNameA;
        requestBody = requestBodyA;

    }

}
