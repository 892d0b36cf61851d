/*
 * Holds the logged-in agent's session and account details in one process-wide object that other
 * classes fill and read through plain getters and setters. getInstance creates the object on its
 * first call and returns that same object afterwards. getAgentModelInstance returns the field as
 * it is, which may be null. Every value, balance, limit and dates included, is kept as the String
 * received, so callers must parse numbers or dates themselves. The login presenter writes most
 * fields from the server reply and stores the device identifier when it builds a login request.
 */
package com.welbetro.kulswamydailydeposite.model;

public class AgentModel {
    /**
     * Shared instance. setAgentModelInstance can replace it, and setting it to null makes the next
     * getInstance call build a new, empty object.
     */
    private static AgentModel agentModelInstance = null;

    private String sessionId;
    private String agentCode;
    private String agentName;
    private String agentMobileNumber;
    private String agentAccount;
    private String agentBalance;
    private String branchCode;
    private String sessionTimeOut;
    /**
     * Holds either a device IMEI or a UUID. getAgentIMEINumber and getAgentIMEINumberORuuid both
     * read this one field, and their setters both write it.
     */
    private String agentIMEINumberORuuid;
    private String Otp;

    public String getLimitSanctioned() {
        return limitSanctioned;
    }

    public void setLimitSanctioned(String limitSanctioned) {
        this.limitSanctioned = limitSanctioned;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    private String limitSanctioned;
    private String reviewDate;
    private String agentJoinDate;
    /**
     * Filled from the drawingPower element of the login reply.
     */
    private String drawingPowar;

    public String getDrawingPowar() {
        return drawingPowar;
    }

    public void setDrawingPowar(String drawingPowar) {
        this.drawingPowar = drawingPowar;
    }

    /**
     * Lazily creates the shared object. Code that kept the returned reference goes on writing to
     * that object even if setAgentModelInstance later swaps in another.
     */
    public static AgentModel getInstance() {
        if (agentModelInstance == null) agentModelInstance = new AgentModel();
        return agentModelInstance;
    }

    public String getOtp() {
        return Otp;
    }

    public void setOtp(String otp) {
        Otp = otp;
    }

    public String getAgentIMEINumber() {
        return agentIMEINumberORuuid;
    }

    /**
     * Writes the same field as setAgentIMEINumberORuuid. The login task fills it with the uuid
     * from the login map before any reply arrives.
     */
    public void setAgentIMEINumber(String agentIMEINumber) {
        this.agentIMEINumberORuuid = agentIMEINumber;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentMobileNumber() {
        return agentMobileNumber;
    }

    public void setAgentMobileNumber(String agentMobileNumber) {
        this.agentMobileNumber = agentMobileNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAgentAccount() {
        return agentAccount;
    }

    public void setAgentAccount(String agentAccount) {
        this.agentAccount = agentAccount;
    }

    public String getAgentBalance() {
        return agentBalance;
    }


    /**
     * Unlike getInstance, this never creates an object, so it returns null until getInstance or
     * setAgentModelInstance has run.
     */
    public static AgentModel getAgentModelInstance() {
        return agentModelInstance;
    }

    public static void setAgentModelInstance(AgentModel agentModelInstance) {
        AgentModel.agentModelInstance = agentModelInstance;
    }

    public String getAgentIMEINumberORuuid() {
        return agentIMEINumberORuuid;
    }

    public void setAgentIMEINumberORuuid(String agentIMEINumberORuuid) {
        this.agentIMEINumberORuuid = agentIMEINumberORuuid;
    }

    public void setAgentBalance(String agentBalance) {
        this.agentBalance = agentBalance;
    }

    public String getAgentJoinDate() {
        return agentJoinDate;
    }

    public void setAgentJoinDate(String agentJoinDate) {
        this.agentJoinDate = agentJoinDate;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getSessionTimeOut() {
        return sessionTimeOut;
    }

    public void setSessionTimeOut(String sessionTimeOut) {
        this.sessionTimeOut = sessionTimeOut;
    }


}
