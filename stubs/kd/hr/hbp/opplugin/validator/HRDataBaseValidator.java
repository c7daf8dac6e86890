/*
 * Stand-in for the hosting platform: the base of an operation validator; it keeps the fatal
 * errors added for each entity.
 */
package kd.hr.hbp.opplugin.validator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class HRDataBaseValidator {

    private ExtendedDataEntity[] dataEntities;

    private final Map<ExtendedDataEntity, List<String>> fatalErrors = new LinkedHashMap<>();

    public void validate() {
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        fatalErrors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getFatalErrors() {
        return fatalErrors;
    }
}
