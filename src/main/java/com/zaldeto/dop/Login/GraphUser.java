package com.zaldeto.dop.Login;

import com.google.gson.annotations.SerializedName;

/* The Facebook Graph profile of the signed in user, sent as the body of user/login/facebook */
public class GraphUser {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("middle_name")
    private String middleName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("gender")
    private String gender;

    public GraphUser(String id, String name, String firstName, String middleName, String lastName, String email, String birthday, String gender) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    /* The given names: first name and, when there is one, middle name */
    public String getNames() {
        if (middleName == null || middleName.isEmpty()) {
            return firstName;
        }
        return firstName + " " + middleName;
    }

    public String getLastName() {
        return lastName;
    }
}
