/*
 * Defines the typed results that account API calls fill in. Each result class extends IResult,
 * which carries the envelope fields (status, message, both error codes, the detailed message and a
 * map of error messages), and adds the fields of one call. All fields are public and start as
 * null, -1 or false until code that parses a reply sets them. Each debug() logs the envelope first
 * through super.debug() and then its own fields, with token secrets replaced by a mask.
 */
package com.lge.lib.lgaccount;

import com.lge.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LGAccountResult{
    /**
     * These are the values status may hold. isSuccessful() treats only CODE_SUCCESS as success.
     */
    public static class ResponseCode{
        public static final int CODE_ERROR_OR_FILE_IS_TRANSCODING = 0;
        public static final int CODE_SUCCESS = 1;
        public static final int CODE_ERROR = 2;
        public static final int CODE_ERROR_QUOTED_STORAGE_SIZE = 3;
        public static final int CODE_ERROR_STREAM_SERVER = 4;
        public static final int CODE_ERROR_OVERWRITE = 6;
        
        
    }
    
    public static abstract class IResult{
        /**
         * -1 matches no ResponseCode, so a result whose status was never set reports
         * isSuccessful() as false.
         */
        public int status = -1;
        public String message = null;
        public String lgcErrorCode = null;
        public String lgOAuthErrorCode = null;
        public String messageDetailed = null;
        /**
         * Maps each error entry's name to its message, following IResponse.Error's name and value
         * keys. It stays null unless filled, and debug() then skips it.
         */
        public Map<String, String> errorMessages = null;
        
        /**
         * Logs status always and every other envelope field only when it is non-null. Subclasses
         * call this first and then log their own fields.
         */
        public void debug(){
            Logger.D("status=" + status);
            if( message != null )
                Logger.D("message=" + message);
            if( lgcErrorCode != null )
                Logger.D("lgcErrorCode=" + lgcErrorCode);
            if( lgOAuthErrorCode != null )
                Logger.D("lgOAuthErrorCode=" + lgOAuthErrorCode);
            if( messageDetailed != null )
                Logger.D("messageDetailed=" + messageDetailed);
            if( errorMessages != null ){
                for(String key : errorMessages.keySet()){
                    Logger.D("ErrorMessage: " + key + "=" + errorMessages.get(key));
                }
            }
        }
        
        /**
         * Returns true only when status is 1. Codes 0, 2, 3, 4 and 6, as well as the unset -1, all
         * give false.
         */
        public boolean isSuccessful(){
            return (status == ResponseCode.CODE_SUCCESS);
        }
    }
    
    /**
     * Holds one name/value pair, matching IMeta's keys.
     */
    public static class Meta{
        public String name = null;
        public String value = null;
        
        public void debug(){
            Logger.D("name = " + name);
            Logger.D("value = " + value);        }
    }
    
 

    public static class EmpSession extends IResult{
        public String empSession = null;
        @Override
        public void debug(){
            super.debug();
            Logger.D("empSession = " + empSession);
        }
    }
    
    /**
     * A plain holder for one entry of the services list, with no debug() of its own;
     * Services.debug() logs its four fields.
     */
    public static class Service{
        public String isService = null;
        public String svcCode = null;
        public String svcName = null;
        public String joinDate = null;
    }
    
    public static class Services extends IResult{
        /**
         * Declared as ArrayList rather than List. When it is null, debug() logs a message instead
         * of iterating.
         */
        public ArrayList<Service> serviceList = null;

        @Override
        public void debug(){
            super.debug();
            if (serviceList != null) {
                for (Service service : serviceList) {
                    Logger.D("isService = " + service.isService);
                    Logger.D("svcCode = " + service.svcCode);
                    Logger.D("svcName = " + service.svcName);
                    Logger.D("joinDate = " + service.joinDate);
                }
            } else {
                Logger.D("there is not serviceList");
            }
        }
    }
    
    /**
     * A flat holder for the profile fields, with subIds for the list of user IDs.
     */
    public static class Profile extends IResult{
        public String userID = null;
        public String userIDType = null;
        public String userNo = null;
        public String displayUserID = null;
        public String country  = null;
        public String lgAccount = null;
        public String authUser = null;
        public String blacklist = null;
        public String isSubscribe = null;
        public String isReceiveSms = null;
        public String countryName = null;
        public String firstName = null;
        public String lastName = null;
        public String gender = null;
        public String dateOfBirth = null;
        public String subEmailAddr= null;
        public String age = null;
        public String addr = null;
        public String roadAddr = null;
        public String city = null;
        public String usState = null;
        public String postal = null;
        public String mblPhnNo = null;
        public String changePw = null;
        public String toEmailId = null;
        public String periodPw = null;
        
        /**
         * Stays null unless filled. debug() skips it when null and otherwise logs each entry's id
         * and type.
         */
        public List<SubID> subIds = null;
        
        public static class SubID{
            public String id = null;
            public String type = null;
        }

        @Override
        public void debug(){
            super.debug();
            Logger.D("userID = " + userID);
            Logger.D("userIDType = " + userIDType);
            Logger.D("userNo = " + userNo);
            Logger.D("displayUserID = " + displayUserID);
            Logger.D("country = " + country);
            Logger.D("lgAccount = " + lgAccount);
            Logger.D("authUser = " + authUser);
            Logger.D("blacklist = " + blacklist);
            Logger.D("isSubscribe = " + isSubscribe);
            Logger.D("isReceiveSms = " + isReceiveSms);
            Logger.D("countryName = " + countryName);
            Logger.D("firstName = " + firstName);
            Logger.D("lastName = " + lastName);
            Logger.D("gender = " + gender);
            Logger.D("dateOfBirth = " + dateOfBirth);
            Logger.D("subEmailAddr = " + subEmailAddr);
            Logger.D("age = " + age);
            Logger.D("addr = " + addr);
            Logger.D("roadAddr = " + roadAddr);
            Logger.D("city = " + city);
            Logger.D("usState = " + usState);
            Logger.D("postal = " + postal);
            Logger.D("mblPhnNo = " + mblPhnNo);
            Logger.D("changePw = " + changePw);
            Logger.D("toEmailId = " + toEmailId);
            Logger.D("periodPw = " + periodPw);
            if( subIds != null ){
                for(SubID subId: subIds){
                    Logger.D("subId.userId = " + subId.id);
                    Logger.D("subId.idType = " + subId.type);
                }
            }
        }
        
    }
    
    /**
     * Carries only the envelope fields, since the revoke call returns no call-specific data.
     */
    public static class RevokeToken extends IResult{
    }
    
    public static class AccessToken extends IResult{
        /**
         * These fields have no initialisers, but as fields they still default to null.
         */
        public String oauth_token ;
        public String oauth_token_secret;
        
        @Override
        public void debug(){
            super.debug();
            Logger.D("name = %s,  value = %s", LGAccountParam.AccessToken.Respopnse.OAUTH_TOKEN, oauth_token);
            // the token secret is never written to the log
            Logger.D("name = %s,  value = %s",LGAccountParam.AccessToken.Respopnse.OAUTH_TOKEN_SECRET,  oauth_token_secret == null ? null : "****");
        }

    }
    
    public static class RequestToken extends IResult{
        public String oauth_token ;
        public String oauth_token_secret;
        public String authorize_url;
        /**
         * A primitive boolean, so it reads false, not null, when nothing set it.
         */
        public boolean oauth_callback_confirmed;
        
        @Override
        public void debug(){
            super.debug();
            Logger.D("name = %s,  value = %s",LGAccountParam.RequestToken.Response.OAUTH_TOKEN, oauth_token);
            // the token secret is never written to the log
            Logger.D("name = %s,  value = %s",LGAccountParam.RequestToken.Response.OAUTH_TOKEN_SECRET,  oauth_token_secret == null ? null : "****");
            Logger.D("name = %s,  value = %s",LGAccountParam.RequestToken.Response.AUTHORIZE_URL, authorize_url);
            Logger.D("name = %s,  value = %s",LGAccountParam.RequestToken.Response.OAUTH_CALLBACK_CONFIRMED,  oauth_callback_confirmed);
        }
    }
    
    public static class Datetime extends IResult{
        public String date = null;
        /**
         * -1 marks a timestamp that was never set.
         */
        public long timestamp = -1;
        
        @Override
        public void debug(){
            super.debug();
            Logger.D("date = " + date);
            Logger.D("timestamp = " + timestamp );
        }
    }
}
