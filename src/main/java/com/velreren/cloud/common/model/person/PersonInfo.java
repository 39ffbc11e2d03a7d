package com.velreren.cloud.common.model.person;

/**
 * A person as the cloud data gives it; height is null when unknown.
 */
public class PersonInfo {
    public String id;
    public String name;
    public String icon;
    public String occupation;
    public String area;
    public String birthday;
    public Integer height;
    public String description;
}
