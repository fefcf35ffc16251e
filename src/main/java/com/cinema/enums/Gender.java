/*
 * Holds integer gender codes and turns a code into its Chinese display label.
 */
package com.cinema.enums;

/**
 * 性别
 */
public final class Gender
{
    public final static int Unkown = 0;
    public final static int Male = 1;
    public final static int Female = 2;

    /**
     * Only Male and Female get a label; Unkown and any other code return the empty initial value.
     */
    public static String getGenderName(int gender)
    {
        String result = "";
        switch (gender)
        {
            case Male:
                result = "男";
                break;
            case Female:
                result = "女";
                break;
        }
        return result;
    }
}
