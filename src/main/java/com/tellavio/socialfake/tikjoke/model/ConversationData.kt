/*
 * Holds one chat message: text or image reference, kind, direction, delivery state and time, and
 * decodes stored integers into the nested enums by declaration position. Equality and hashing use
 * conversationId alone.
 */
package com.tellavio.socialfake.tikjoke.model

import java.util.Date

data class ConversationData(
    var conversationId: Long = 0,
    var data: String? = null,
    var imageUrl: String? = null,
    var type: Type? = Type.TEXT,
    var messageDirection: MessageDirection? = MessageDirection.INCOMING,
    var deliveryStatus: DeliveryStatus? = DeliveryStatus.SEEN,
    var time: Date? = null,
) {
    /**
     * Messages sharing a conversationId are equal even when other fields differ; hashCode hashes
     * the same id, so hashed collections agree with this rule.
     */
    override fun equals(other: Any?): Boolean {
        return (other is ConversationData) && (conversationId == other.conversationId)
    }

    override fun hashCode(): Int {
        return conversationId.toString().hashCode()
    }

    /*Conversation Message type*/
    enum class Type {
        TEXT, VIDEO, IMAGE, MUSIC, AUDIO, TYPING, DATE;

        companion object {
            /**
             * Matches the integer against each ordinal, so reordering constants changes decoding;
             * null or unmatched input such as 9 gives TEXT, while 3 gives MUSIC.
             */
            fun getConversationType(value: Int?): Type {
                var type = TEXT

                for (v in values()) {
                    if (value != null && (v.ordinal == value)) {
                        type = v
                    }
                }

                return type
            }
        }
    }

    /*Conversation Message direction*/
    enum class MessageDirection {
        INCOMING, OUTGOING, DIVIDER;

        companion object {
            fun getMessageDirection(value: Int?): MessageDirection {
                var direction = INCOMING

                for (v in values()) {
                    if (value != null && (v.ordinal == value)) {
                        direction = v
                    }
                }

                return direction
            }
        }
    }

    /*Conversation Message delivery status*/
    enum class DeliveryStatus {
        SENT, DELIVERED, SEEN, UNSENT;

        companion object {
            /**
             * Here a null or unmatched value falls back to UNSENT, not to the SEEN property
             * default.
             */
            fun getDeliveryStatus(value: Int?): DeliveryStatus {
                var status = UNSENT

                for (v in values()) {
                    if (value != null && (v.ordinal == value)) {
                        status = v
                    }
                }

                return status
            }
        }
    }
}
