package com.ixnetro.lot.model;

public class NotReadModel {
    public String chatId;
    public int count;

    /**
     * One entry per chat: entries are equal when their chat ids match.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof NotReadModel && chatId != null && chatId.equals(((NotReadModel) o).chatId);
    }

    @Override
    public int hashCode() {
        return chatId == null ? 0 : chatId.hashCode();
    }
}
