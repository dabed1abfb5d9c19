package com.solsarix.app.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.solsarix.app.Models.ContactModel
import com.solsarix.app.Models.KanbanItem
import com.solsarix.app.Models.NotificationModel

@Dao
interface DAO {


    @Query("DELETE FROM ContactModel")
    fun ClearContacts()


    @Query("SELECT * FROM ContactModel")
    fun getAllContacts(): List<ContactModel>


    /**
     * REPLACE removes a conflicting row and inserts this one; returns its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addContact(contactModel: ContactModel): Long

    /**
     * Sets the user id, picture and follow status of the rows with this number; with no match
     * nothing is updated or inserted.
     */
    @Query("UPDATE ContactModel SET userId = :id, profile_pic = :profile_pic, followedstatus = :followedstatus WHERE number = :number")
    open fun updateContact(profile_pic: String, id: String,followedstatus:String, number: String)



    @Query("SELECT * FROM KanbanItem")
    fun getKanbanAlarms(): List<KanbanItem>

    /**
     * The item whose postId is id (the key, so at most one), or null.
     */
    @Query("SELECT * FROM KanbanItem WHERE postId = :id")
    fun getKanbanAlarmsById(id: String): KanbanItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun upateKanban(kanban: KanbanItem)

    /**
     * Deletes the board's stored notifications; returns the number of deleted rows, zero when no
     * board matches.
     */
    @Query("DELETE FROM NotificationModel WHERE groupid = :boardid")
    abstract fun deletebyboardid(boardid: String): Int



    @Query("SELECT * FROM NotificationModel WHERE groupid = :id")
    fun getNotificationByGroupId(id: String): List<NotificationModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addNotification(notificationModel: NotificationModel): Long



}
