/*
 * Copies the fields of a PersonInfo into plain public fields, renaming description to desc.
 */
package com.iqiyi.valrovia.core.player;

import com.velreren.cloud.common.model.person.PersonInfo;

/**
 * 人员明细信息
 */

public class PersonDetail {
    public PersonDetail(PersonInfo info){
        id = info.id;
        name = info.name;
        icon = info.icon;
        occupation = info.occupation;
        area = info.area;
        birthday = info.birthday;
        // A null height leaves the field at its default of 0.
        if(info.height != null)
            height = info.height;
        desc = info.description;
    }
    public String id;
    public String name;
    public String icon;
    public String occupation;
    public String area;
    public String birthday;
    public int height;
    public String desc;
}
