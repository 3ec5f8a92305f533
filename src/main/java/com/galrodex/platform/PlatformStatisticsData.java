/*
 * All fields are public and read or written directly; ClearData is the only place that gives them
 * values, so a field added without an entry there starts as null.
 */
package com.galrodex.platform;

/**
 * Account and role values the game sends through PlatformInterface.DealMessage. The numeric ones
 * (area ID, level, gold, VIP, create time...) clear to "0", since the platform parses some of them
 * as int before any role exists; names and IDs clear to "".
 */
public class PlatformStatisticsData
{
    public String m_accountID;
    public String m_areaID;
    public String m_areaName;
    public String m_roleID;
    public String m_roleName;
    public String m_roleLevel;
    public String m_roleJob;
    public String m_gameGoldBalance;
    public String m_rmbVal;
    public String m_gameUnionName;
    public String m_fightVal;
    public String m_vipLv;
    public String m_gender;
    public String m_roleCreateTime;

    public PlatformStatisticsData()
    {
        // A new object therefore holds the cleared values, never null.
        ClearData();
    }

    /**
     * Can run again at any time to put every field back to these values.
     */
    public void ClearData()
    {
        m_accountID = "";
        m_areaID = "0";
        m_areaName = "";
        m_roleID = "";
        m_roleName = "";
        m_roleLevel = "0";
        m_roleJob = "";
        m_gameGoldBalance = "0";
        m_rmbVal = "0";
        m_gameUnionName = "";
        m_fightVal = "0";
        m_vipLv = "0";
        m_gender = "";
        m_roleCreateTime = "0";
    }
}
