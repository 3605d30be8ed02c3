/*
 * Builds a request URI from a path template and a list of declared parameters, filling both from a
 * name-to-value map at call time. The constructor accepts only the default or csv format.
 * addParameterList reads the param child elements of an XML node through
 * ApiHandler.parseNodeAttributes and turns each into an Argument. getURI first fills {name}
 * placeholders in the path, removing each used entry from the caller's map, and then appends the
 * declared parameters as a query string or as a CSV segment.
 */
package com.lge.cloudhub.agent.rest.handler;

import com.lge.lib.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class URI {
    private String format = null;
    private String mUriPath = null;
    private ArrayList<Argument> paramList = null;
    private ApiLoader mApiloader = null;

    /**
     * A null or empty codecType leaves format null, which getURIParmeters treats the same as
     * default; any other unknown value throws a bare Exception.
     */
    public URI(String codecType, String path, ApiLoader apiloader) throws Exception {
        if (codecType != null && !codecType.isEmpty()) {
            if (isValidFormat(codecType) == false)
                throw new Exception();
            format = codecType;
        }

        if (path != null)
            mUriPath = path;

        mApiloader = apiloader;
        paramList = new ArrayList<Argument>();
    }

    private boolean isValidFormat(String format) {
        return format.equalsIgnoreCase("default") || format.equalsIgnoreCase("csv");
    }

    public ArrayList<Argument> getParamList() {
        return paramList;
    }

    /**
     * Stops at the first param element that fails and returns false, but Arguments added before it
     * stay in paramList. Non-element children and elements with other names are skipped, so a node
     * with no param children returns true and adds nothing.
     */
    public boolean addParameterList(Node paramNode) {
        NodeList nodeList = paramNode.getChildNodes();

        if (nodeList == null) {
            Logger.E("<URI> addParameterList() failed URI parameter list - failed");
            return false;
        }

        boolean returnValue = true;
        int len = nodeList.getLength();

        for (int i = 0; i < len; ++i) {

            Node node = nodeList.item(i);

            if (node == null)
                continue;

            if (node.getNodeType() == Node.ELEMENT_NODE) {

                if (node.getNodeName().equalsIgnoreCase("param")) {
                    // Slots read below: 0 name, 1 type, 3 mandatory flag, 4 default value, 7
                    // attribute-present flag, 8 repeating flag; the other slots are not read here.
                    String[] paramValues = new String[12];
                    if (ApiHandler.parseNodeAttributes(node, paramValues) != 101) {
                        Logger.E("<URI>URI addParameterList()  Failed parseNodeAttributes returned false");
                        return false;
                    }

                    if (paramValues[0] == null || paramValues[1] == null
                            || paramValues[0].isEmpty() || paramValues[1].isEmpty()) {
                        Logger.E("<URI>URI addParameterList()  Failed Parameter name or type is not provided");
                        return false;
                    }

                    returnValue = addParam(paramValues[0], paramValues[1], paramValues[3], paramValues[4], paramValues[7], paramValues[8]);
                    if (!returnValue) {
                        Logger.E("<URI> URI addParameterList()  Failed addParam() returned false");
                        return false;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Builds an Argument against the loader's type list and adds it only if setArgumentType
     * accepts paramType; any exception during setup is logged and yields false with nothing added.
     */
    private boolean addParam(String paramName, String paramType, String isMandatoryStr, String defaultValue, String isAttributePresentStr, String isRepeatingStr) {
        boolean ret = false;

        try {
            Argument param = new Argument(mApiloader.getTypeInfoList());

            param.setArgumentName(paramName);

            if (isAttributePresentStr != null) {
                try {
                    param.setIsAttributePresent(Boolean.valueOf(isAttributePresentStr));
                } catch (Exception e) {
                    Logger.E("<URI> addParam failed");
                    return false;
                }
            }

            if (isRepeatingStr != null) {
                try {
                    param.setIsRepeating(Boolean.valueOf(isRepeatingStr));
                } catch (Exception e) {
                    Logger.E("<URI> addParam failed");
                    return false;
                }
            }

            if (!param.setArgumentType(paramType)) {
                Logger.E("<URI> addParam failed");
                return ret;
            }
            param.setIsMandatory(isMandatoryStr);
            param.setDefaultValue(defaultValue);
            paramList.add(param);
            ret = true;
        } catch (Exception e) {
            Logger.E("<URI> addParam failed exception");
        }

        return ret;
    }

    /**
     * With no declared parameters and no placeholder, the stored path is returned unchanged,
     * including null or a trailing slash that getURIPath would otherwise trim.
     */
    public String getURI(HashMap<String, Object> parameterMap) {
        if (paramList.size() <= 0
                && (mUriPath == null || !mUriPath.contains("{"))) {
            return mUriPath;
        }

        StringBuffer uri = new StringBuffer();

        // Must run before getURIParmeters because it removes consumed path values from
        // parameterMap; a query parameter with the same name then sees no value and takes its
        // default, is skipped, or fails as mandatory.
        if (mUriPath != null)
            uri.append(getURIPath(parameterMap));

        // getURIParmeters returns null when a mandatory parameter has neither a value nor a
        // default; the path built so far is then returned alone.
        String params = getURIParmeters(parameterMap);
        if (params != null)
            uri.append(params);

        return uri.toString();
    }


    /**
     * Example: "/users/{id}/items" with id=7 gives "/users/7/items". Empty segments from leading
     * or doubled slashes are dropped, and a placeholder with no map value leaves only its slash,
     * giving "/users//items".
     */
    private String getURIPath(HashMap<String, Object> parameterMap) {
        StringBuffer uri = new StringBuffer();

        if (mUriPath != null) {
            if (mUriPath.contains("{")) {
                String[] parts = mUriPath.split("/");
                int len = parts.length;
                for (int i = 0; i < len; ++i) {
                    String arg = parts[i];
                    if (arg.isEmpty())
                        continue;
                    uri.append("/");
                    if (arg.contains("{")) {
                        arg = arg.replace("{", "").replace("}", "");
                        if (parameterMap.get(arg) != null) {
                            uri.append(parameterMap.get(arg));
                            parameterMap.remove(arg);
                        }
                    } else
                        uri.append(arg);
                }
            } else {
                if (mUriPath.endsWith("/"))
                    uri.append(mUriPath.substring(0, mUriPath.length() - 1));
                else
                    uri.append(mUriPath);
            }
        }

        return uri.toString();
    }

    /**
     * Walks paramList in declaration order. For an array Argument, the map value is cast to
     * ArrayList and each element is emitted as its own name=value pair. A missing list is treated
     * as one null element, so the default and mandatory rules still apply once.
     */
    private String getURIParmeters(HashMap<String, Object> parameterMap) {
        StringBuilder argumentBuilder = new StringBuilder();
        for (Argument arg : paramList) {

            String argumentName = arg.getArgumentName();
            if (arg.isArray()) {
                ArrayList<Object> list = (ArrayList<Object>) parameterMap.get(argumentName);
                if (list == null) {
                    list = new ArrayList<Object>();
                    list.add(null);
                }
                for (Object value : list) {
                    // A null element takes the default if one exists. Otherwise, a mandatory
                    // Argument aborts the whole URI and an optional one is skipped.
                    if (value == null) {
                        if (arg.getDefaultValue() != null) {
                            value = arg.getDefaultValue();
                        } else if (arg.isMandatory()) {
                            Logger.E("<APILOADER>getApiURI()  Failed");
                            return null;
                        } else
                            continue;
                    }
                    // Values pass through String.valueOf, so the emitted text is the object's
                    // toString form.
                    if (format == null || format.equalsIgnoreCase("default")) {
                        formDefaultData(argumentName, String.valueOf(value), argumentBuilder);
                    } else if (format.equalsIgnoreCase("CSV")) {
                        formCSVFormat(argumentName, String.valueOf(value), argumentBuilder);
                    }
                }
            } else {
                Object value = parameterMap.get(argumentName);
                if (value == null) {
                    if (arg.getDefaultValue() != null) {
                        value = arg.getDefaultValue();
                    } else if (arg.isMandatory()) {
                        Logger.E("<APILOADER>getApiURI()  Failed");
                        return null;
                    } else
                        continue;
                }
                if (format == null || format.equalsIgnoreCase("default")) {
                    formDefaultData(argumentName, String.valueOf(value), argumentBuilder);
                } else if (format.equalsIgnoreCase("CSV")) {
                    formCSVFormat(argumentName, String.valueOf(value), argumentBuilder);
                }
            }
        }
        return argumentBuilder.toString();
    }

    /**
     * The first pair gets ? and later ones get &, based only on whether the builder is empty; a=1
     * and b="x y" give "?a=1&b=x+y", since URLEncoder turns a space into +. Only the value is
     * encoded, not the name.
     */
    private boolean formDefaultData(String argumentName, String value, StringBuilder argumentBuilder) {
        boolean success = false;

        if (argumentName == null || value == null || argumentBuilder == null) {
            Logger.E("<APIHANDLER>formDefaultData()  Failed  Null parameter is passed");
            return success;
        }

        if (argumentBuilder.length() != 0) {
            argumentBuilder.append("&");
        } else {
            argumentBuilder.append("?");
        }

        try {
            argumentBuilder.append(argumentName).append("=").append(URLEncoder.encode(value, "UTF-8"));
            success = true;
        } catch (UnsupportedEncodingException e) {
            Logger.E("<APIHANDLER>formDefaultData()  EXCEPTION =  UnsupportedEncodingException  " + e.getLocalizedMessage());
            success = false;
        }
        return success;
    }

    /**
     * The first pair gets / and later ones a comma, with no encoding; a=1 and b=2 give "/a=1,b=2",
     * appended directly after the path.
     */
    private boolean formCSVFormat(String argumentName, String value, StringBuilder argumentBuilder) {
        boolean success = false;

        if (argumentName == null || value == null || argumentBuilder == null) {
            Logger.E("<APIHANDLER>formCSVFormat()  Failed CSV forming of  argument " + argumentName + " Failed");
            return success;
        }

        if (argumentBuilder.length() != 0) {
            argumentBuilder.append(",");
        } else {
            argumentBuilder.append("/");
        }

        argumentBuilder.append(argumentName).append("=");
        argumentBuilder.append(value);
        success = true;

        return success;
    }
}
