package com.iqiyi.valrovia.core.player;

import com.velreren.cloud.common.model.person.PersonInfo;

/**
 * 人员明细信息
 */

public class PersonDetail {
    public PersonDetail(PersonInfo pb){
        id = pb.id;
        name = pb.name;
        icon = pb.icon;
        occupation = pb.occupation;
        area = pb.area;
        birthday = pb.birthday;
        // Height stays 0 when the source has none, since unboxing a null would throw
        // NullPointerException.
        if(pb.height != null)
            height = pb.height;
        desc = pb.description;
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
