package es.fentavex.hydra.ext.iap;

/**
* Represents the result of an in-app billing operation.
* A result is composed of a response code (an integer) and possibly a
* message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
* calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
   int mResponse;
   String mMessage;
   String mPayload;

   public IabResult(int response, String message) {
       mResponse = response;
       // A null, empty or whitespace-only message falls back to the description of the response
       // code alone. Any other message keeps its text, with that description appended in
       // parentheses.
       if (message == null || message.trim().length() == 0) {
           mMessage = IabHelper.getResponseDesc(response);
       } else {
           mMessage =  message + " (response: " + IabHelper.getResponseDesc(response) + ")";
       }
       mPayload = null;
   }
   public IabResult(int response, String message, String payload) {
	   // The payload is assigned after delegating because the two-argument constructor always
	   // resets it to null.
	   this (response, message);
	   mPayload = payload;
   }
   public int getResponse() {                              //  Error code
	   return mResponse;
   }
   public String getMessage() {                             //  Error message.
	   return mMessage;
   }
   public boolean isSuccess() {                             //  True if the operation was successful.
	   // Only code 0 is success. Every other value, negative ones included, is a failure.
	   return mResponse == 0;
   }
   public boolean isFailure() {                             //  True if the operation failed.
	   return !isSuccess();
   }
   public String getPayload() {                             //  Returns any additional information.
	   return mPayload;
   }
   public void setPayload(String payload) {
	   mPayload = payload;
   }
   @Override
   public String toString() {
	   return "IabResult: " + getMessage();
   }
}
