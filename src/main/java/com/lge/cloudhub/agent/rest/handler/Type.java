/*
 * Holds a named type definition as a list of Field entries, each built from string attributes by
 * addField and appended in call order. A Field resolves its type name lazily. Built-in names map
 * to fixed integer codes, and any other name is looked up through the ApiLoader given to the
 * enclosing Type, so that loader must already know the referenced type when getFieldType or
 * getUserDefinedType is first called. removeField matches names case-insensitively and drops only
 * the first match. addFieldList replaces the whole list rather than merging.
 */
package com.lge.cloudhub.agent.rest.handler;

import com.lge.lib.log.Logger;

import java.util.ArrayList;

class Type {
    private String typeName = null;
    private ArrayList<Field> fieldsList = new ArrayList<Field>();
    private ApiLoader mApiloader = null;
    private boolean mIsAttributePresent = false;

    /**
     * Inner (non-static) class, so each Field reads mApiloader of the Type that created it; the
     * lookup in getFieldTypeByName depends on that link.
     */
    public class Field {
        private String mFieldName = null;
        private String mFieldType = null;
        /**
         * Cached result of getFieldTypeByName; -1 means either not yet resolved or not resolvable.
         */
        private int mFieldTypeInt = -1;
        private boolean mIsArray = false;
        private Type mUserDefinedType = null;
        private int mFormat = -1;
        private boolean mIsAttributePresent = false;
        private boolean mIsRepeating = false;
        private String mFieldDefaultValue = null;
        private boolean mIsMandatory = false;
        private boolean mIsJSONArray = false;
        private boolean mIsAttribute = false;

        public void setFieldName(String name) {
            mFieldName = name;
        }

        public String getFieldName() {
            return mFieldName;
        }

        /**
         * Any "[]" marks the field as an array and is stripped, so "int[]" stores "int" with
         * mIsArray true; every occurrence is removed, so "int[][]" also becomes "int".
         */
        public void setFieldType(String type) {
            if (type.contains("[]")) {
                mIsArray = true;
                type = type.replace("[]", "");
            }
            mFieldType = type;
        }

        /**
         * Resolves on the first call and caches the code. If resolution gives -1 the cache stays
         * unset and the lookup repeats on the next call. mFieldType must have been set by
         * setFieldType first.
         */
        public int getFieldType() {
            if (mFieldTypeInt == -1)
                mFieldTypeInt = getFieldTypeByName(mFieldType);

            return mFieldTypeInt;
        }

        public boolean isArray() {
            return mIsArray;
        }

        public void setDefaultValue(String defaultValue) {
            this.mFieldDefaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return this.mFieldDefaultValue;
        }

        public void setIsMandatory(String isMandatoryStr) {
            try {
                mIsMandatory = Boolean.valueOf(isMandatoryStr);
            } catch (Exception e) {
                // Nothing to do
            }
        }

        public boolean isMandatory() {
            return mIsMandatory;
        }


        /**
         * Names are matched case-insensitively, so "BOOL" returns 2. Any other name goes to the
         * loader, and the code is 5 only when the loader returns a Type, which is also stored in
         * mUserDefinedType as a side effect.
         */
        private int getFieldTypeByName(String typeName) {
            int fieldTypeInt = -1;

            if (typeName.equalsIgnoreCase("Integer") || typeName.equalsIgnoreCase("int")) {
                fieldTypeInt = 0;
            } else if (typeName.equalsIgnoreCase("boolean") || typeName.equalsIgnoreCase("bool")) {
                fieldTypeInt = 2;
            } else if (typeName.equalsIgnoreCase("long")) {
                fieldTypeInt = 1;
            } else if (typeName.equalsIgnoreCase("String")) {
                fieldTypeInt = 3;
            } else {
                mUserDefinedType = mApiloader.getTypebyName(typeName);
                if (mUserDefinedType != null)
                    fieldTypeInt = 5;
            }
            return fieldTypeInt;
        }

        /**
         * Calls the lookup only for its side effect on mUserDefinedType; the returned code is not
         * stored in mFieldTypeInt, so a later getFieldType call resolves again.
         */
        public Type getUserDefinedType() {
            if (mFieldTypeInt == -1) {
                getFieldTypeByName(mFieldType);
            }
            return mUserDefinedType;
        }

        /**
         * Only JSON and XML, in any case, are accepted; any other value, including null, returns
         * false and leaves mFormat at -1.
         */
        public boolean setFieldFormat(String format) {
            if (format != null) {
                if (format.equalsIgnoreCase("JSON")) {
                    mFormat = 2;
                    return true;
                } else if (format.equalsIgnoreCase("XML")) {
                    mFormat = 3;
                    return true;
                }
            }
            return false;
        }

        public int getFieldFormat() {
            return mFormat;
        }

        public void setIsAttributePresent(boolean attributePresent) {
            mIsAttributePresent = attributePresent;
        }

        public boolean getIsAttributePresent() {
            return mIsAttributePresent;
        }

        public void setIsRepeating(boolean isRepeating) {
            mIsRepeating = isRepeating;
        }

        public boolean getIsRepeating() {
            return mIsRepeating;
        }
        public void setIsJSONArray(String isJSONArrayString) {
            try {
                mIsJSONArray = Boolean.valueOf(isJSONArrayString);
            } catch (Exception e) {
                // Nothing to do
            }
        }

        public boolean getIsJSONArray() {
            return mIsJSONArray;
        }

        public void setIsAnAttribute(String isAttributeString) {
            try {
                mIsAttribute = Boolean.valueOf(isAttributeString);
            } catch (Exception e) {
                // Nothing to do
            }
        }

        public boolean getIsAnAttribute() {
            return mIsAttribute;
        }
    }

    public Type(ApiLoader apiloader) {
        mApiloader = apiloader;
    }

    public void setTypeName(String name) {
        typeName = name;
    }

    public String getTypeName() {
        return typeName;
    }


    /**
     * Returns false without adding anything when the name or type is missing or the format is
     * invalid; a null format is allowed and skips validation. Flags are parsed with
     * Boolean.valueOf, so any text other than "true" in any case yields false.
     */
    public boolean addField(String fieldName, String fieldType, String format,
                            String isAttributePresentStr, String isRepeatingStr,
                            String mFieldDefaultValue, String isMandatory,
                            String isJSONArrayString, String isAttribute) {

        if (fieldName == null || fieldName.isEmpty() || fieldType == null || fieldType.isEmpty())
            return false;

        Field field = new Field();
        field.setFieldName(fieldName);
        field.setFieldType(fieldType);
        field.setDefaultValue(mFieldDefaultValue);
        field.setIsMandatory(isMandatory);
        field.setIsJSONArray(isJSONArrayString);
        field.setIsAnAttribute(isAttribute);
        // Runs after the setters above, so a rejected Field is already filled in but is dropped;
        // nothing reaches fieldsList before the final add.
        if (format != null && !field.setFieldFormat(format)) {
            Logger.E("<TYPE> addField() of  field \"" + fieldName + "\" of type = " + "\"" + fieldType + "\"" + ", format = " + "\" " + format + "\"" + "  failed since format mentioned is Invalid");
            return false;
        }

        if (isAttributePresentStr != null) {
            try {
                field.setIsAttributePresent(Boolean.valueOf(isAttributePresentStr));
            } catch (Exception e) {
                Logger.E("<URI> addParam failed");
                return false;
            }
        }

        if (isRepeatingStr != null) {
            try {
                field.setIsRepeating(Boolean.valueOf(isRepeatingStr));
            } catch (Exception e) {
                Logger.E("<URI> addParam failed");
                return false;
            }
        }

        return fieldsList.add(field);
    }


    /**
     * Stores the caller's list object itself, so later changes made through either reference are
     * seen by both.
     */
    public boolean addFieldList(ArrayList<Field> list) {
        fieldsList = list;
        return true;
    }

    /**
     * len is read once, which holds because the loop returns right after the single removal.
     */
    public boolean removeField(String fieldName) {

        int len = fieldsList.size();

        for (int i = 0; i < len; i++) {
            if (fieldsList.get(i).getFieldName().equalsIgnoreCase(fieldName)) {
                fieldsList.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean removeAll() {
        ArrayList<Field> list = fieldsList;
        return fieldsList.removeAll(list);
    }

    public ArrayList<Field> getFieldList() {
        return fieldsList;
    }

    public void setIsAttributePresent(boolean attributePresent) {
        mIsAttributePresent = attributePresent;
    }

    public boolean getIsAttributePresent() {
        return mIsAttributePresent;
    }
}
