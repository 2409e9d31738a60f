package nl.brabezo.geon.parrocomlib.entities;

import nl.brabezo.geon.restcontract.model.identity.RIdentityType;

public class PRole {

    private Long id;

    private String accountName;

    private String schoolName;
    private String userName;

    private String brin;

    private String email;

    private RIdentityType identityType;

    private Long roleId;

    private boolean selected;

    private int unreadAnnouncements;

    private int unreadCalendarItems;

    private int unreadChatrooms;

    private int unreadSystemNewsItems;

    private int unreadTotal;

    private int unreadOtherAccounts;

    private Long accountId;

    public PRole(Long id, String accountName, String schoolName, String userName, String brin,
            String email, RIdentityType identityType, Long roleId, boolean selected, int unreadAnnouncements,
            int unreadCalendarItems, int unreadChatrooms, int unreadSystemNewsItems, int unreadTotal,
            int unreadOtherAccounts, Long accountId) {
        this.id = id;
        this.accountName = accountName;
        this.schoolName = schoolName;
        this.userName = userName;
        this.brin = brin;
        this.email = email;
        this.identityType = identityType;
        this.roleId = roleId;
        this.selected = selected;
        this.unreadAnnouncements = unreadAnnouncements;
        this.unreadCalendarItems = unreadCalendarItems;
        this.unreadChatrooms = unreadChatrooms;
        this.unreadSystemNewsItems = unreadSystemNewsItems;
        this.unreadTotal = unreadTotal;
        this.unreadOtherAccounts = unreadOtherAccounts;
        this.accountId = accountId;
    }

    public PRole() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSchoolName() {
        return this.schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getBrin() {
        return this.brin;
    }

    public void setBrin(String brin) {
        this.brin = brin;
    }

    public RIdentityType getIdentityType() {
        return this.identityType;
    }

    public void setIdentityType(RIdentityType identityType) {
        this.identityType = identityType;
    }

    public Long getRoleId() {
        return this.roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUnreadAnnouncements() {
        return this.unreadAnnouncements;
    }

    public void setUnreadAnnouncements(int unreadAnnouncements) {
        this.unreadAnnouncements = unreadAnnouncements;
    }

    public int getUnreadCalendarItems() {
        return this.unreadCalendarItems;
    }

    public void setUnreadCalendarItems(int unreadCalendarItems) {
        this.unreadCalendarItems = unreadCalendarItems;
    }

    public int getUnreadChatrooms() {
        return this.unreadChatrooms;
    }

    public void setUnreadChatrooms(int unreadChatrooms) {
        this.unreadChatrooms = unreadChatrooms;
    }

    public int getUnreadTotal() {
        return this.unreadTotal;
    }

    public void setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
    }

    public int getUnreadOtherAccounts() {
        return this.unreadOtherAccounts;
    }

    public void setUnreadOtherAccounts(int unreadOtherAccounts) {
        this.unreadOtherAccounts = unreadOtherAccounts;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUnreadSystemNewsItems() {
        return this.unreadSystemNewsItems;
    }

    public void setUnreadSystemNewsItems(int unreadSystemNewsItems) {
        this.unreadSystemNewsItems = unreadSystemNewsItems;
    }
}
