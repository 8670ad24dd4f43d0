-- Makes assets/webnovelforyou.db: sqlite3 src/main/assets/webnovelforyou.db < src/main/sql/webnovelforyou.sql
-- Made-up titles and authors; UPDATE_DATE holds the days a novel is updated, or 완결.
CREATE TABLE WebNovelForYou (SEQ integer primary key, NOVEL_NAME varchar(100), NOVEL_URL varchar(200), SITE_NAME varchar(100), IMAGE_URL varchar(200), AUTHOR varchar(100), GENRE varchar(100), UPDATE_DATE varchar(100));
INSERT INTO WebNovelForYou (NOVEL_NAME, NOVEL_URL, SITE_NAME, IMAGE_URL, AUTHOR, GENRE, UPDATE_DATE) VALUES
('달빛 정원의 약속', 'http://novel.example/list?novelId=101', 'Naver', '', '한여름', '로맨스', '월'),
('검은 숲의 마법사', 'http://novel.example/list?novelId=102', 'Naver', '', '서도윤', '판타지', '월,목'),
('푸른 검객', 'http://novel.example/list?novelId=103', 'Kakao', '', '백무진', '무협', '화'),
('사라진 시계탑', 'http://novel.example/list?novelId=104', 'Naver', '', '윤하람', '미스터리', '화,금'),
('별빛 아카데미', 'http://novel.example/list?novelId=105', 'Kakao', '', '이소라', '라이트노벨', '수'),
('봄날의 계약 결혼', 'http://novel.example/list?novelId=106', 'Naver', '', '한여름', '로맨스', '수,토'),
('용의 심장', 'http://novel.example/list?novelId=107', 'Naver', '', '서도윤', '판타지', '목'),
('천하제일 객잔', 'http://novel.example/list?novelId=108', 'Kakao', '', '백무진', '무협', '금'),
('새벽의 탐정', 'http://novel.example/list?novelId=109', 'Naver', '', '윤하람', '미스터리', '토'),
('고양이 카페의 비밀', 'http://novel.example/list?novelId=110', 'Kakao', '', '이소라', '라이트노벨', '일'),
('왕녀의 두 번째 봄', 'http://novel.example/list?novelId=111', 'Naver', '', '채윤서', '로맨스', '일'),
('마탑의 막내 제자', 'http://novel.example/list?novelId=112', 'Naver', '', '강민호', '판타지', '완결'),
('강호 유랑기', 'http://novel.example/list?novelId=113', 'Kakao', '', '백무진', '무협', '완결'),
('여름밤의 살인', 'http://novel.example/list?novelId=114', 'Naver', '', '윤하람', '미스터리', '완결');
