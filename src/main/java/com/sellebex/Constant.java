/*
 * Shared string keys and integer flags. TOKEN and USER_ID serve as both preference keys and HTTP
 * header names, and FLAG_DEFAULT is PushBean's default type.
 */
package com.sellebex;

public interface Constant {

    String TOKEN = "token";

    String USER_ID = "user_id";

    // 版本号
    String VERSION_CODE = "version_code";

    //版本名称
    String VERSION_NAME = "version_name";


    String DATA = "data";

    String FROM = "from";

    int FLAG_DEFAULT = -1;

    int FLAG_N = 0;

    int FLAG_1 = 1;

    int FLAG_2 = 2;

    int FLAG_3 = 3;

    int FLAG_4 = 4;

    int FLAG_5 = 5;

    int FLAG_6 = 6;

    int FLAG_7 = 7;

    int FLAG_8 = 8;

    int FLAG_9 = 9;

    int FLAG_1000 = 1000;

}
