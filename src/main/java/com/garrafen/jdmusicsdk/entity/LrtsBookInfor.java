/*
 * Holds display data for one book (cover, name, category, section count, author, play count,
 * announcer and description), all kept as strings. An instance can be built empty and filled
 * through setters, or filled at once by the eight-argument constructor. No value is validated or
 * converted.
 */
package com.garrafen.jdmusicsdk.entity;

public class LrtsBookInfor {
    //路途书籍的信息
    private String bookPhoto;//书籍的封面
    private String bookName;//名称
    private String bookType;//图书的类别
    /**
     * Counts such as sections and plays are stored as strings, so any number parsing or formatting
     * happens outside this class.
     */
    private String bookSections;//章节数
    private String bookAuthor;//作者
    private String bookPlay;//播放量
    private String bookAnnouncer;//主播
    private String bookDesription;//描述


    public String getBookName() {
        return bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public String getBookSections() {
        return bookSections;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookPlay() {
        return bookPlay;
    }

    public String getBookAnnouncer() {
        return bookAnnouncer;
    }

    public String getBookDesription() {
        return bookDesription;
    }

    public String getBookPhoto() {
        return bookPhoto;
    }

    /**
     * The parameter is named photoUrl, but it fills bookPhoto, the same field that getBookPhoto
     * returns.
     */
    public void setBookPhoto(String photoUrl) {
        this.bookPhoto = photoUrl;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setBookSections(String bookSections) {
        this.bookSections = bookSections;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookPlay(String bookPlay) {
        this.bookPlay = bookPlay;
    }

    public void setBookAnnouncer(String bookAnnouncer) {
        this.bookAnnouncer = bookAnnouncer;
    }

    public void setBookDesription(String bookDesription) {
        this.bookDesription = bookDesription;
    }

    /**
     * Arguments follow field order: photo, name, type, sections, author, play count, announcer,
     * description. Because all eight are strings, swapping two of them still compiles.
     */
    public LrtsBookInfor(String bookPhoto, String bookName, String bookType, String bookSections, String bookAuthor, String bookPlay, String bookAnnouncer, String bookDesription) {
        this.bookPhoto = bookPhoto;
        this.bookName = bookName;
        this.bookType = bookType;
        this.bookSections = bookSections;
        this.bookAuthor = bookAuthor;
        this.bookPlay = bookPlay;
        this.bookAnnouncer = bookAnnouncer;
        this.bookDesription = bookDesription;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public LrtsBookInfor() {

    }
}
