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


    @Query("DELETE FROM contacts")
    fun ClearContacts()


    @Query("SELECT * FROM contacts")
    fun getAllContacts(): List<ContactModel>


    /**
     * REPLACE removes a conflicting row and inserts this one; returns its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addContact(contactModel: ContactModel): Long

    /**
     * Rows change only when both participant_id and participant_number match; with no match
     * nothing is updated or inserted.
     */
    @Query("UPDATE contacts SET profile_pic=:profile_pic,followedstatus =:followedstatus WHERE participant_id =:id AND participant_number =:number")
    open fun updateContact(profile_pic: String, id: String,followedstatus:String, number: String)



    @Query("SELECT * FROM kanbanaddress")
    fun getKanbanAlarms(): List<KanbanItem>

    /**
     * LIMIT 1 returns a single row even if several share the same boardId.
     */
    @Query("SELECT * FROM kanbanaddress WHERE boardId = :id LIMIT 1")
    fun getKanbanAlarmsById(id: String): KanbanItem

    @Update
    abstract fun upateKanban(kanban: KanbanItem)

    /**
     * Returns the number of deleted rows, zero when no board matches.
     */
    @Query("DELETE FROM kanbanaddress WHERE boardId =:boardid")
    abstract fun deletebyboardid(boardid: String): Int



    /**
     * Sorted by id descending, so higher ids come first.
     */
    @Query("SELECT * FROM Notifications WHERE groupId = :id ORDER BY id DESC")
    fun getNotificationByGroupId(id: String): List<NotificationModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addNotification(notificationModel: NotificationModel): Long



}
