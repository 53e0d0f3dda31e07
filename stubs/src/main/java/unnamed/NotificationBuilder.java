// Stand-in for the push SDK's custom notification builder: keeps the layout, ids and settings.
package unnamed;

public class NotificationBuilder {

	private int layout, iconId, titleId, textId;
	private int flags, priority, largeIcon, statusBarIcon;
	private String sound, channelId, channelName;

	public NotificationBuilder(int layout, int iconId, int titleId, int textId) {
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setLargeIcon(int largeIcon) {
		this.largeIcon = largeIcon;
	}

	public void setStatusBarIcon(int statusBarIcon) {
		this.statusBarIcon = statusBarIcon;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
}
