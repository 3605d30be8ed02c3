/*
 * Collects the string keys and constant values sent to and read from the account service, grouped
 * by API call. Most calls have a Request part with the parameter names to send and a Response part
 * with the field names to read. Every Response class implements IResponse, so it also exposes the
 * shared envelope keys such as status and message. Item classes implement IItem for name/value
 * entries. Url, HttpHeader, AuthorizationHeader and ApplicationAuthHeader supply the paths, hosts
 * and header names used to build requests. Every member is a constant, and nothing here holds
 * state.
 */
package com.lge.lib.lgaccount;

public class LGAccountParam {
    /**
     * Holds only a request key, with no Response counterpart.
     */
    public static final class Language{
        public static final class Request{
            /**
             *	< Type : att >
             *	< Required : yes >
             */
            public static final String LANGUAGE = "language";
        }   
    }
    public static final class EmpSession{
        /**
         * Because it implements IResponse, EmpSession.Response.STATUS resolves to "status"
         * alongside EMP_SESSION.
         */
        public static final class Response implements LGAccountParam.IResponse{
            /**
             * < Type : String >
             */
            public static final String EMP_SESSION = "emp_session" ;
        }
        /**
         * The service_id key is the same string as in JoinUrl.Request, so both calls take the same
         * parameter name.
         */
        public static final class Request{
            /**
             *  < Type : String >
             */
            public static final String SERVICE_ID = "service_id";
        }
    }
    public static final class JoinUrl{
        /**
         * Beyond the envelope keys inherited from IResponse, only the url field is read.
         */
        public static final class Response implements LGAccountParam.IResponse{
            /**
             *  < Type : String >
             */
            public static final String URL = "url";
        }
        public static final class Request{
            /**
             *  < Type : String >
             */
            public static final String SERVICE_ID = "service_id";
        }
    }
    
    /**
     * The service list sits inside the object named by ACCOUNT, and ServiceList names the list and
     * the fields of each entry.
     */
    public static final class Services{
        public static final class Response implements LGAccountParam.IResponse{
            /**
             *  < Type : JSON >
             */
            public static final String ACCOUNT = "account";
            
            /**
             * SERVICELIST is the key of the array itself. The other four keys name fields inside
             * each array element and fill LGAccountResult.Service.
             */
            public static final class ServiceList{
                /**
                 *  < Type : String >
                 */
                public static final String ISSERVICE = "isService";
                /**
                 *  < Type : String >
                 */
                public static final String SVCCODE = "svcCode";
                /**
                 *  < Type : String >
                 */
                public static final String SVCNAME = "svcName";
                /**
                 *  < Type : String >
                 */
                public static final String JOINDATE = "joinDate";
                /**
                 *  < Type : String >
                 */
                public static final String SERVICELIST = "serviceList";
            }
        }
    }
    
    /**
     * The profile fields are read from inside the account object named by ACCOUNT.
     */
    public static final class Profile{
    	public static final class Response implements LGAccountParam.IResponse{
            /**
             *  < Type : JSON >
             */
            public static final String ACCOUNT = "account";
            
            /**
             * Several keys below are JSON lists rather than strings, as their type notes say.
             * LGEUSERID and USERID both hold "userID", so either constant reads the same field.
             */
            public static final class UserProfile{
                /**
                 *  < Type : String >
                 */
                public static final String LGEUSERID = "userID";
                /**
                 *  < Type : String >
                 */
                public static final String LGEIDTYPE = "lgeIDType";
                /**
                 *  < Type : String >
                 */
                public static final String USERID = "userID";
                /**
                 *  < Type : String >
                 */
                public static final String USERIDTYPE = "userIDType";
                /**
                 *  < Type : JSON >
                 */
                public static final String USERIDLIST = "userIDList";
                /**
                 *  < Type : JSON >
                 */
                public static final String USERIDLISTS = "userIDLists";
                /**
                 *  < Type : String >
                 */
                public static final String DISPLAYUSERID = "displayUserID";
                /**
                 *  < Type : String >
                 */
                public static final String USERNO = "userNo";
                /**
                 *  < Type : String >
                 */
                public static final String COUNTRY = "country";
                /**
                 *  < Type : String >
                 */
                public static final String LGACCOUNT = "lgAccount";
                /**
                 *  < Type : String >
                 */
                public static final String AUTHUSER = "authUser";
                /**
                 *  < Type : String >
                 */
                public static final String BLACKLIST = "blacklist";
                /**
                 *  < Type : String >
                 */
                public static final String ISSUBSCRIBE = "isSubscribe";
                /**
                 *  < Type : String >
                 */
                public static final String ISRECEIVESMS = "isReceiveSms";
                /**
                 *  < Type : String >
                 */
                public static final String COUNTRYNAME = "countryName";
                /**
                 *  < Type : String >
                 */
                public static final String FIRSTNAME = "firstName";
                /**
                 *  < Type : String >
                 */
                public static final String LASTNAME = "lastName";
                /**
                 *  < Type : String >
                 */
                public static final String GENDER = "gender";
                /**
                 *  < Type : String (yyyMMdd)>
                 */
                public static final String DATEOFBIRTH = "dateOfBirth";
                /**
                 *  < Type : String >
                 */
                public static final String SUBEMAILADDR = "subEmailAddr";
                /**
                 *  < Type : String >
                 */
                public static final String AGE = "age";
                /**
                 *  < Type : String >
                 */
                public static final String USSTATE = "usState";
                /**
                 *  < Type : String >
                 */
                public static final String ADDR = "addr";
                /**
                 *  < Type : String >
                 */
                public static final String CITY = "city";
                /**
                 *  < Type : String >
                 */
                public static final String ROADADDR = "roadAddr";
                /**
                 *  < Type : String >
                 */
                public static final String POSTAL = "postal";
                /**
                 *  < Type : JSON >
                 */
                public static final String SERVICELIST = "serviceList";
                /**
                 *  < Type : String >
                 */
                public static final String CHANGEPW = "changePw";
                /**
                 *  < Type : JSON >
                 */
                public static final String THIRDPARTYIDLIST = "thirdPartyIDList";
                /**
                 *  < Type : String >
                 */
                public static final String MBLPHNNO = "mblPhnNo";
                /**
                 *  < Type : String >
                 */
                public static final String TOEMAILID = "toEmailId";
                /**
                 *  < Type : String >
                 */
                public static final String THIRDPARTYID = "thirdPartyID";
                /**
                 *  < Type : String >
                 */
                public static final String THIRDPARTY= "thirdParty";
                /**
                 *  < Type : String >
                 */
                public static final String PERIODPW = "periodPw";
                /**
                 *  < Type : JSON >
                 */
                public static final String LGEIDLIST = "lgeIDList";

                /**
                 * These four keys repeat ServiceList's strings, so entries of a profile's
                 * serviceList array use the same field names as the services call.
                 */
                public static final String ISSERVICE = "isService";
                public static final String JOINDATE = "joinDate";
                public static final String SVCCODE = "svcCode";
                public static final String SVCNAME = "svcName";
            }
        }
    }
    
    /**
     * The revoke call sends only the Authorization header. Its Response adds no keys, so only the
     * inherited envelope fields are read.
     */
    public static final class RevokeToken{
        public static final class Response implements LGAccountParam.IResponse{
            
        }
        public static final class Request{
            public static final String AUTHORIZATION = "Authorization";
        }
    }
    
    public static final class AccessToken{
        /**
         * LGAccountResult.AccessToken.debug() refers to this class by this exact name, so a rename
         * must update that call too.
         */
        public static final class Respopnse implements LGAccountParam.IResponse{
            /**
             * < Type : String  >
             */
            public static final String OAUTH_TOKEN = "oauth_token";
            /**
             * < Type : String  >
             */
            public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
            /**
             * Names a list of name/value entries whose keys come from IItem through the empty Item
             * class.
             */
            public static final String ITEM = "item";
            public static final class Item implements LGAccountParam.IItem{
                
            }
        }
        /**
         * country_code is optional here, while the request-token call requires it.
         */
        public static final class Request{
            /**
             * < Required : no >
             */
            public static final String COUNTRY_CODE = "country_code";
            /**
             * Names the HTTP header that carries the OAuth1 parameters listed in
             * AuthorizationHeader.
             */
            public static final String AUTHORIZATION = "Authorization";
        }
    }
    
  //Request_token 
    public static final class RequestToken{
        /**
         * OAUTH_CALLBACK_CONFIRMED is typed String here, while LGAccountResult.RequestToken stores
         * it as a boolean, so whatever fills that result has to turn the text into a boolean.
         */
        public static final class Response implements LGAccountParam.IResponse{
            /**
            * < Type : String  >
            */
            public static final String OAUTH_TOKEN = "oauth_token";
            /**
            * < Type : String  >
            */
            public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
            /**
            * < Type : String  >
            */
            public static final String OAUTH_CALLBACK_CONFIRMED = "oauth_callback_confirmed";
            /**
            * < Type : String  >
            */
            public static final String AUTHORIZE_URL = "authorize_url";
            
            /**
             * Uses the same item-list layout as AccessToken.Respopnse.ITEM.
             */
            public static final String ITEM = "item";
            public static final class Item implements LGAccountParam.IItem{
                
            }
        }
        /**
         * country_code and stage are required. The optional keys take their values from the nested
         * Stage, ServiceScope, HideSignup and Service classes.
         */
        public static final class Request{
            /**
            * < Required: yes >
            */
            public static final String COUNTRY_CODE = "country_code";
            /**
            * < Required: yes >
            */
            public static final String STAGE = "stage";
            /**
            * < Required: no >
            */
            public static final String SERVICE_SCOPE = "service_scope";
            /**
            * < Required: no >
            */
            public static final String HIDE_SIGNUP = "hide_signup";
            /**
            * < Required: no >
            */
            public static final String AUTHORIZATION = "Authorization";
            
            /**
             * The values the stage parameter may take.
             */
            public static final class Stage{
                public static final String COMMON = "common";
                public static final String SIGNUP = "signup";
                public static final String SIGNIN = "signin";
            }
            
            /**
             * Each constant is a distinct bit, so scopes combine with bitwise OR. For example,
             * LGCLOUD | SMART_WORLD is 0x1 | 0x4 = 5, and (scope & HOMECLOUD) != 0 tests a single
             * flag. All four together give 15.
             */
            public static final class ServiceScope{
                public static final int LGCLOUD = 0x1;
                public static final int HOMECLOUD = 0x1 << 1;
                public static final int SMART_WORLD = 0x1 << 2;
                public static final int KILL_SWITCH = 0x1 << 3;
            }
            
            /**
             * The values the hide_signup parameter may take.
             */
            public static final class HideSignup{
                public static final String ALL = "all";
                public static final String EMAIL = "email";
                public static final String PHONE = "phone";
            }
            
            /**
             * LGC_HC is LGC and HC joined by a comma, the form for naming both at once.
             */
            public static final class Service{
                public static final String LGC = "lgc";
                public static final String HC = "hc";
                public static final String LGC_HC = "lgc,hc";
            }
        }
    }
    
    /**
     * OAuth 1.0 parameter names carried inside the Authorization header of the token calls.
     * Consumer key, nonce, signature, signature method, timestamp and version form the standard
     * signed set.
     */
    public static final class AuthorizationHeader{
        public static final String OAUTH_CALLBACK = "oauth_callback";
        public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
        public static final String OAUTH_NONCE = "oauth_nonce";
        public static final String OAUTH_SIGNATURE = "oauth_signature";
        public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
        public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
        /*
         * It is optional(Not necessary)
         */
        public static final String OAUTH_TOKEN = "oauth_token";
        
        /*
         * It is Necessary in access_token
         */
        public static final String OAUTH_VERIFIER = "oauth_verifier";
        public static final String OAUTH_VERSION = "oauth_version";
    }
    
    /**
     * Paths, scheme, version segment and hosts for the account API.
     */
    public static final class Url{
        /*
         * LgAccount URL 
         */
        public static final String URL_EMP_SESSION = "/users/emp_session";
        public static final String URL_PROFILE = "/users/profile";
        public static final String URL_SERVICES = "/users/services";
        public static final String URL_JOIN_URL = "/users/services/join_url";
        public static final String URL_DATETIME = "/datetime";
        /**
         * The three oauth1 paths cover the token exchange, while the other paths sit under /users
         * or at the root.
         */
        public static final String URL_REQUEST_TOKEN = "/oauth1/request_token";
        public static final String URL_REVOKE_TOKEN = "/oauth1/revoke_token";
        public static final String URL_ACCESS_TOKEN = "/oauth1/access_token";
        public static final String URL_CHANGE_PASSWORD_PAGE = "/change_password_page";
        
        
        /*
         * basic URLs
         */
        public static final String URL_SCHEME_HTTPS = "https://";
        /**
         * The hosts carry no scheme and no trailing slash, while this segment and every path start
         * with '/'. Plain concatenation of URL_SCHEME_HTTPS, a host, this segment and a path such
         * as URL_PROFILE therefore gives a full address with single slashes between the parts.
         */
        public static final String URL_PATH_API_VERSION_2 = "/2";
        
        /*
         * LGAccount HOST URLs
         */
        public static final String URL_API_SERVER_HOST_OP = "auth.example";
        public static final String URL_API_SERVER_HOST_ST = "st.auth.example";
        public static final String URL_API_SERVER_HOST_QA = "qa.auth.example";
    }
    
    /**
     * Name holds header names and Value holds values to send with them.
     * APPLICATION_X_WWW_FORM_URLENCODED is the standard Content-Type for bodies encoded as
     * key=value pairs joined by '&'.
     */
    public static final class HttpHeader{
        
        public static final class Name{
            public static final String X_DEVICE_TYPE = "X-Device-Type";
            public static final String X_DEVICE_PLATFORM = "X-Device-Platform";
            public static final String CONTENT_TYPE = "Content-Type";
        
        }
        
        public static final class Value{
            public static final String MOBILE = "M01";
            public static final String ANDROID = "ADR";
            public static final String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
        }
    }
    
    /**
     * Header name for an application key; nothing here defines its value.
     */
    public static final class ApplicationAuthHeader{
        public static final String LGCLOUD_X_APP_KEY = "lgcloud-x-app-key";
    }
    
  /**
   * For the login call, the request sends login and password with the authorize key, and the
   * response returns account fields plus verifier_uri.
   */
  public static final class LoginOAuth{
        
        /**
         * authorize, login and password are required, while country_code may be left out.
         */
        public static final class Request{
            /**
             * <Required: yes>
             */
            public static final String AUTHORIZE = "authorize";
            /**
             * <Required: no>
             */
            public static final String COUNTRY_CODE = "country_code";
            /**
             * <Required: yes>
             */
            public static final String LOGIN = "login";
            /**
             * <Required: yes>
             */
            public static final String PASSWORD = "password";
        }
        
        /**
         * COUNTRY_CODE here is a response field that uses the same string as the request key of
         * that name.
         */
        public static final class Response implements LGAccountParam.IResponse{
            /**
             * < Type : String >
             */
            public static final String AUTH_YN = "authYn";
            /**
             * < Type : String >
             */
            public static final String CLS_AGR_YN = "clsAgrYn";
            /**
             * < Type : String >
             */

            public static final String EMAIL_ID_YN = "emailIdYn";

            /**
             * < Type : String >
             */
            public static final String RNT_PWD_LVL_YN = "rntPwdLvlYn";
            /**
             * < Type : String >
             */
            public static final String MBR_NUM = "mbrNum";
  
            /**
             * < Type : String >
             */
            public static final String LG_CLOUD_TERMS_AGREED = "lgCloudTermsAgreed";
            /**
             * < Type : String >
             */
            public static final String COUNTRY_CODE = "country_code";
            /**
             * < Type : String >
             */
            public static final String ACCOUNT_STATUS = "account_status";
            /**
             * < Type : String >
             */
            public static final String ACCOUNT_TYPE = "account_type";
            /**
             * < Type : String >
             */
            public static final String VERIFIER_URI = "verifier_uri";

            /**
             * These are the keys of the values carried in verifier_uri. The constant API_ENDPOINT
             * holds the string oauth_endpoint, so its name and value differ.
             */
            public static final class VerifierUri{
                public static final String API_ENDPOINT = "oauth_endpoint";
                public static final String OAUTH_TOKEN = "oauth_token";
                public static final String OAUTH_VERIFIER = "oauth_verifier";
            }
        }
   }
  
  /**
   * The datetime call returns a date string and a timestamp, which end up in
   * LGAccountResult.Datetime as a String and a long.
   */
  public static final class Datetime {
      public static final class Response implements LGAccountParam.IResponse{
          public static final String DATE = "date";
          public static final String TIMESTAMP = "timestamp";
          public static final String ITEM = "item";
          public static final class Item implements LGAccountParam.IItem{
              
          }
      }
}
    
    /**
     * These envelope keys are shared by every Response class here, each of which implements this
     * interface. Interface constants are implicitly public static final, so they can be reached
     * through any implementing class.
     */
    public interface IResponse{
        public static final String STATUS = "status";
        public static final String MESSAGE = "message";
        public static final String LGC_ERROR_CODE = "lgc_error_code";
        public static final String LGOAUTH_ERROR_CODE = "lgoauth_error_code";
        public static final String MESSAGE_DETAILED = "message_detailed";
        public static final String RESPONSE = "response";

        /**
         * Keys of the error_messages list, which LGAccountResult.IResult.errorMessages holds as a
         * name-to-message map. ERROR_MESSAGE reuses the string "message", the same as
         * IResponse.MESSAGE, so which one is meant depends on the object it is read from.
         */
        public interface Error{
            public static final String ERROR_MESSAGES = "error_messages";
            public static final String NAME = "name";
            public static final String VALUE = "value";
            public static final String ERROR_MESSAGE = "message";
        }
    }
    
    /**
     * IMeta and IItem declare the same name/value keys, and LGAccountResult.Meta holds one such
     * pair.
     */
    public interface IMeta{
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }
    
    public interface IItem{
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }
}
