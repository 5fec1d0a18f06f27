package cn.melvotra.td.event;

/** EventBus event: the office list should reload (posted when a chat room is left). */
public class RefreshEvent {
}
