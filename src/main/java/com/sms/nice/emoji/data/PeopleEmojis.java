package com.sms.nice.emoji.data;

/**
 * Static table of one emoji category; entries are created once, when the class is initialised.
 */
public class PeopleEmojis {

    /**
     * fromChar is used only for BMP symbols such as 0x263A and 0x2764, which become one char each.
     * Every other entry is supplementary and becomes a two-char string, so string lengths in this
     * table are 1 or 2. Keep each code point unique, since equal strings make equal Emojicons.
     */
    public static final Emojicon[] emojis = {
            Emojicon.fromCodePoint(0x1F604), // smiling face with open mouth and smiling eyes
            Emojicon.fromCodePoint(0x1F603), // smiling face with open mouth
            Emojicon.fromCodePoint(0x1F600), // grinning face
            Emojicon.fromCodePoint(0x1F60A), // smiling face with smiling eyes
            Emojicon.fromChar((char) 0x263A), // white smiling face
            Emojicon.fromCodePoint(0x1F609), // winking face
            Emojicon.fromCodePoint(0x1F60D), // smiling face with heart-shaped eyes
            Emojicon.fromCodePoint(0x1F618), // face throwing a kiss
            Emojicon.fromCodePoint(0x1F61A), // kissing face with closed eyes
            Emojicon.fromCodePoint(0x1F617), // kissing face
            Emojicon.fromCodePoint(0x1F619), // kissing face with smiling eyes
            Emojicon.fromCodePoint(0x1F61C), // face with stuck-out tongue and winking eye
            Emojicon.fromCodePoint(0x1F61D), // face with stuck-out tongue and tightly-closed eyes
            Emojicon.fromCodePoint(0x1F61B), // face with stuck-out tongue
            Emojicon.fromCodePoint(0x1F633), // flushed face
            Emojicon.fromCodePoint(0x1F601), // grinning face with smiling eyes
            Emojicon.fromCodePoint(0x1F614), // pensive face
            Emojicon.fromCodePoint(0x1F60C), // relieved face
            Emojicon.fromCodePoint(0x1F612), // unamused face
            Emojicon.fromCodePoint(0x1F61E), // disappointed face
            Emojicon.fromCodePoint(0x1F623), // persevering face
            Emojicon.fromCodePoint(0x1F622), // crying face
            Emojicon.fromCodePoint(0x1F602), // face with tears of joy
            Emojicon.fromCodePoint(0x1F62D), // loudly crying face
            Emojicon.fromCodePoint(0x1F62A), // sleepy face
            Emojicon.fromCodePoint(0x1F625), // disappointed but relieved face
            Emojicon.fromCodePoint(0x1F630), // face with open mouth and cold sweat
            Emojicon.fromCodePoint(0x1F605), // smiling face with open mouth and cold sweat
            Emojicon.fromCodePoint(0x1F613), // face with cold sweat
            Emojicon.fromCodePoint(0x1F629), // weary face
            Emojicon.fromCodePoint(0x1F62B), // tired face
            Emojicon.fromCodePoint(0x1F628), // fearful face
            Emojicon.fromCodePoint(0x1F631), // face screaming in fear
            Emojicon.fromCodePoint(0x1F620), // angry face
            Emojicon.fromCodePoint(0x1F621), // pouting face
            Emojicon.fromCodePoint(0x1F624), // face with look of triumph
            Emojicon.fromCodePoint(0x1F616), // confounded face
            Emojicon.fromCodePoint(0x1F606), // smiling face with open mouth and tightly-closed eyes
            Emojicon.fromCodePoint(0x1F60B), // face savouring delicious food
            Emojicon.fromCodePoint(0x1F637), // face with medical mask
            Emojicon.fromCodePoint(0x1F60E), // smiling face with sunglasses
            Emojicon.fromCodePoint(0x1F634), // sleeping face
            Emojicon.fromCodePoint(0x1F635), 	// dizzy face
            Emojicon.fromCodePoint(0x1F632), // astonished face
            Emojicon.fromCodePoint(0x1F61F), // worried face
            Emojicon.fromCodePoint(0x1F626), // frowning face with open mouth
            Emojicon.fromCodePoint(0x1F627), // anguished face
            Emojicon.fromCodePoint(0x1F62E), // face with open mouth
            Emojicon.fromCodePoint(0x1F62C), 	// grimacing face
            Emojicon.fromCodePoint(0x1F610), // neutral face
            Emojicon.fromCodePoint(0x1F615), // confused face
            Emojicon.fromCodePoint(0x1F62F), // hushed face
            Emojicon.fromCodePoint(0x1F636), // face without mouth
            Emojicon.fromCodePoint(0x1F607), // smiling face with halo
            Emojicon.fromCodePoint(0x1F60F), // smirking face
            Emojicon.fromCodePoint(0x1F611), // expressionless face
            Emojicon.fromCodePoint(0x1F64E), // person with pouting face
            Emojicon.fromCodePoint(0x1F64D), // person frowning
            Emojicon.fromCodePoint(0x1F647), // person bowing deeply
            Emojicon.fromCodePoint(0x1F64B), // happy person raising one hand
            Emojicon.fromCodePoint(0x1F646), // face with ok gesture
            Emojicon.fromCodePoint(0x1F645), // face with no good gesture
            Emojicon.fromCodePoint(0x1F64C), // person raising both hands in celebration
            Emojicon.fromCodePoint(0x1F64F), 	// person with folded hands
            Emojicon.fromCodePoint(0x1F608), // smiling face with horns
            Emojicon.fromCodePoint(0x1F47F), // imp
            Emojicon.fromCodePoint(0x1F44D), // thumbs up sign
            Emojicon.fromCodePoint(0x1F44E), // thumbs down sign
            Emojicon.fromCodePoint(0x1F44C), // ok hand sign
            Emojicon.fromCodePoint(0x1F44A), // fisted hand sign
            Emojicon.fromChar((char) 0x270A), // raised fist
            Emojicon.fromChar((char) 0x270C), // victory hand
            Emojicon.fromCodePoint(0x1F44B), // waving hand sign
            Emojicon.fromChar((char) 0x270B), // raised hand
            Emojicon.fromCodePoint(0x1F450), // open hands sign
            Emojicon.fromCodePoint(0x1F446), // white up pointing backhand index
            Emojicon.fromCodePoint(0x1F447), // white down pointing backhand index
            Emojicon.fromCodePoint(0x1F449), // white right pointing backhand index
            Emojicon.fromCodePoint(0x1F448), // white left pointing backhand index
            Emojicon.fromChar((char) 0x261D), // white up pointing index
            Emojicon.fromCodePoint(0x1F44F), // clapping hands sign
            Emojicon.fromCodePoint(0x1F48B), // kiss mark
            Emojicon.fromCodePoint(0x1F493), // beating heart
            Emojicon.fromCodePoint(0x1F494), // broken heart
            Emojicon.fromCodePoint(0x1F472), // man with gua pi mao
            Emojicon.fromCodePoint(0x1F473), // man with turban
            Emojicon.fromCodePoint(0x1F46E), // police officer
            Emojicon.fromCodePoint(0x1F477), // construction worker
            Emojicon.fromCodePoint(0x1F482), // guardsman
            Emojicon.fromCodePoint(0x1F476), // baby
            Emojicon.fromCodePoint(0x1F466), // boy
            Emojicon.fromCodePoint(0x1F467), // girl
            Emojicon.fromCodePoint(0x1F468), // man
            Emojicon.fromCodePoint(0x1F469), // woman
            Emojicon.fromCodePoint(0x1F474), // older man
            Emojicon.fromCodePoint(0x1F475), // older woman
            Emojicon.fromCodePoint(0x1F471), // person with blond hair
            Emojicon.fromCodePoint(0x1F47C), // baby angel
            Emojicon.fromCodePoint(0x1F478), // princess
            Emojicon.fromCodePoint(0x1F63A), // smiling cat face with open mouth
            Emojicon.fromCodePoint(0x1F638), // grinning cat face with smiling eyes
            Emojicon.fromCodePoint(0x1F63B), // smiling cat face with heart-shaped eyes
            Emojicon.fromCodePoint(0x1F63D), // kissing cat face with closed eyes
            Emojicon.fromCodePoint(0x1F63C), // cat face with wry smile
            Emojicon.fromCodePoint(0x1F640), // weary cat face
            Emojicon.fromCodePoint(0x1F63F), // crying cat face
            Emojicon.fromCodePoint(0x1F639), // cat face with tears of joy
            Emojicon.fromCodePoint(0x1F63E), // pouting cat face
            Emojicon.fromCodePoint(0x1F479), // japanese ogre
            Emojicon.fromCodePoint(0x1F47A), // japanese goblin
            Emojicon.fromCodePoint(0x1F648), // see-no-evil monkey
            Emojicon.fromCodePoint(0x1F649), // hear-no-evil monkey
            Emojicon.fromCodePoint(0x1F64A), // speak-no-evil monkey
            Emojicon.fromCodePoint(0x1F480), // skull
            Emojicon.fromCodePoint(0x1F47D), // extraterrestrial alien
            Emojicon.fromCodePoint(0x1F4A9), // pile of poo
            Emojicon.fromCodePoint(0x1F525), // fire
            Emojicon.fromChar((char) 0x2728), // sparkles
            Emojicon.fromCodePoint(0x1F31F), // glowing star
            Emojicon.fromCodePoint(0x1F4AB), // dizzy symbol
            Emojicon.fromCodePoint(0x1F4A5), // collision symbol
            Emojicon.fromCodePoint(0x1F4A2), 	// anger symbol
            Emojicon.fromCodePoint(0x1F4A6), 	// splashing sweat symbol
            Emojicon.fromCodePoint(0x1F4A7), // droplet
            Emojicon.fromCodePoint(0x1F4A4), // sleeping symbol
            Emojicon.fromCodePoint(0x1F4A8), // dash symbol
            Emojicon.fromCodePoint(0x1F442), 	// ear
            Emojicon.fromCodePoint(0x1F440), // eyes
            Emojicon.fromCodePoint(0x1F443), // nose
            Emojicon.fromCodePoint(0x1F445), // tongue
            Emojicon.fromCodePoint(0x1F444), // mouth
            Emojicon.fromCodePoint(0x1F4AA), // flexed biceps
            Emojicon.fromCodePoint(0x1F6B6), // pedestrian
            Emojicon.fromCodePoint(0x1F3C3), // runner
            Emojicon.fromCodePoint(0x1F483), // dancer
            Emojicon.fromCodePoint(0x1F46B), // man and woman holding hands
            Emojicon.fromCodePoint(0x1F46A), // family
            Emojicon.fromCodePoint(0x1F46C), // two men holding hands
            Emojicon.fromCodePoint(0x1F46D), // two women holding hands
            Emojicon.fromCodePoint(0x1F48F), // kiss
            Emojicon.fromCodePoint(0x1F491), // couple with heart
            Emojicon.fromCodePoint(0x1F46F), // woman with bunny ears
            Emojicon.fromCodePoint(0x1F481), // information desk person
            Emojicon.fromCodePoint(0x1F486), // face massage
            Emojicon.fromCodePoint(0x1F487), // haircut
            Emojicon.fromCodePoint(0x1F485), // nail polish
            Emojicon.fromCodePoint(0x1F470), // bride with veil
            Emojicon.fromCodePoint(0x1F3A9), // top hat
            Emojicon.fromCodePoint(0x1F451), // crown
            Emojicon.fromCodePoint(0x1F452), // womans hat
            Emojicon.fromCodePoint(0x1F45F), // athletic shoe
            Emojicon.fromCodePoint(0x1F45E), // mans shoe
            Emojicon.fromCodePoint(0x1F461), // womans sandal
            Emojicon.fromCodePoint(0x1F460), // high-heeled shoe
            Emojicon.fromCodePoint(0x1F462), // womans boots
            Emojicon.fromCodePoint(0x1F455), // t-shirt
            Emojicon.fromCodePoint(0x1F454), // necktie
            Emojicon.fromCodePoint(0x1F45A), // womans clothes
            Emojicon.fromCodePoint(0x1F457), // dress
            Emojicon.fromCodePoint(0x1F3BD), // running shirt with sash
            Emojicon.fromCodePoint(0x1F456), // jeans
            Emojicon.fromCodePoint(0x1F458), // kimono
            Emojicon.fromCodePoint(0x1F459), // bikini
            Emojicon.fromCodePoint(0x1F4BC), // briefcase
            Emojicon.fromCodePoint(0x1F45C), // handbag
            Emojicon.fromCodePoint(0x1F45D), // pouch
            Emojicon.fromCodePoint(0x1F45B), // purse
            Emojicon.fromCodePoint(0x1F453), // eyeglasses
            Emojicon.fromCodePoint(0x1F380), // ribbon
            Emojicon.fromCodePoint(0x1F302), // closed umbrella
            Emojicon.fromCodePoint(0x1F484), // lipstick
            Emojicon.fromCodePoint(0x1F49B), // yellow heart
            Emojicon.fromCodePoint(0x1F499), 	// blue heart
            Emojicon.fromCodePoint(0x1F49C), // purple heart
            Emojicon.fromCodePoint(0x1F49A), // green heart
            Emojicon.fromChar((char) 0x2764), // heavy black heart
            Emojicon.fromCodePoint(0x1F497), // growing heart
            Emojicon.fromCodePoint(0x1F495), // two hearts
            Emojicon.fromCodePoint(0x1F496), // sparkling heart
            Emojicon.fromCodePoint(0x1F49E), // revolving hearts
            Emojicon.fromCodePoint(0x1F498), // heart with arrow
            Emojicon.fromCodePoint(0x1F48C), // love letter
            Emojicon.fromCodePoint(0x1F48D), // ring
            Emojicon.fromCodePoint(0x1F48E), // gem stone
            Emojicon.fromCodePoint(0x1F464), // bust in silhouette
            Emojicon.fromCodePoint(0x1F465), // busts in silhouette
            Emojicon.fromCodePoint(0x1F4AC), // speech balloon
            Emojicon.fromCodePoint(0x1F463), 	// footprints
            Emojicon.fromCodePoint(0x1F4AD), 	// thought balloon
    };
}
