/*
 * Data holder for one background entry: a name, a path to its image or video, order and status
 * values, a timestamp and a thumbnail path, exposed through getters and setters that do no checks.
 */
package com.solsarix.app.Drawing;

public class Background {

    String Name;
    String Path;
    long Order, Status;
    long timeInMills;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String Path) {
        this.Path = Path;
    }

    public long getOrder() {
        return Order;
    }

    public void setOrder(long Order) {
        this.Order = Order;
    }

    public long getStatus() {
        return Status;
    }

    public void setStatus(long Status) {
        this.Status = Status;
    }

    public long getTimeInMills() {
        return timeInMills;
    }

    public void setTimeInMills(long timeInMills) {
        this.timeInMills = timeInMills;
    }






    /**
     * The video adapters display this value as the cell image, while getPath is what a tap hands
     * on.
     */
    String Thumbnail;


    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String Thumbnail) {
        this.Thumbnail = Thumbnail;
    }

}
